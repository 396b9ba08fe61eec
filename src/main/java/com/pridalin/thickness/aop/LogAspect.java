/*
 * Wraps every constructor and method carrying the Log annotation. Before the call it logs the
 * declaring class, the name and each argument, then opens a systrace section. After a normal
 * return it closes the section and logs the elapsed milliseconds and, for non-void methods, the
 * result. Both lines go through Timber under the tag taken from the annotation's value, so they
 * appear only when a Timber tree is planted.
 */
package com.pridalin.thickness.aop;

import android.os.Looper;
import android.os.Trace;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;
import org.aspectj.lang.reflect.MethodSignature;

import timber.log.Timber;

@Aspect
public class LogAspect {

    /**
     * Type matching: all constructors in classes using the @Log annotation
     */
    @Pointcut("execution(@com.pridalin.thickness.aop.Log *.new(..))")
    public void constructor() {
    }

    /**
     * Type matching: all method methods with @Log annotation
     */
    @Pointcut("execution(@com.pridalin.thickness.aop.Log * *(..))")
    public void method() {
    }

    @Around("(method() || constructor()) && @annotation(log)")
    public Object aroundJoinPoint(ProceedingJoinPoint chain, Log log) throws Throwable {
        enterMethod(chain, log);
        long startNanos = System.nanoTime();
        // Only proceed() is timed, so building and writing the entry line are not counted.
        // TimeUnit truncates the nanosecond delta to whole milliseconds, so a 0.9 ms call logs as
        // 0ms.
        Object result = chain.proceed();
        long stopNanos = System.nanoTime();
        long lengthMillis = TimeUnit.NANOSECONDS.toMillis(stopNanos - startNanos);
        exitMethod(chain, log, result, lengthMillis);
        return result;
    }

    private void enterMethod(ProceedingJoinPoint chain, Log log) {
        final CodeSignature codeSignature = (CodeSignature) chain.getSignature();
        StringBuilder logBuilder = getMethodLogInfo(codeSignature.getDeclaringType().getName(),
                codeSignature.getName(), codeSignature.getParameterNames(), chain.getArgs());
        // After logging, the same text minus its two-character "⇢ " prefix names the trace
        // section, and exitMethod later closes it with Trace.endSection().
        log(log.value(), logBuilder.toString());
        // Implementation function execution time statistics
        Trace.beginSection(logBuilder.substring(2));
    }

    private StringBuilder getMethodLogInfo(String clsName, String methodName,
                                                  String[] parameterNames, Object[] parameterValues) {
        // Produces text like "⇢ com.a.Foo.bar(x=1, s=null)". String.valueOf turns null arguments
        // into "null", and a call with no arguments gives "bar()".
        StringBuilder builder = new StringBuilder("⇢ ");
        builder.append(clsName).append(".").append(methodName).append('(');
        for (int i = 0; i < parameterValues.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(parameterNames[i]).append('=').append(String.valueOf(parameterValues[i]));
        }
        builder.append(')');
        // The thread name is appended only off the main looper, for example " [Thread:"pool-1"]".
        // Looper.myLooper() is null on threads without a looper, so those threads also get the
        // suffix.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            builder.append(" [Thread:\"").append(Thread.currentThread().getName()).append("\"]");
        }
        return builder;
    }

    private void exitMethod(ProceedingJoinPoint chain, Log log, Object result, long lengthMillis) {
        Trace.endSection();
        final Signature signature = chain.getSignature();
        String declaringTypeName = signature.getDeclaringType().getName();
        String methodName = signature.getName();
        StringBuilder builder = new StringBuilder("⇠ ")
                .append(declaringTypeName).append(".").append(methodName)
                .append(" [").append(lengthMillis).append("ms]");
        // Constructor join points do not carry a MethodSignature, so constructors and void methods
        // log only name and duration. A method returning 42 logs something like "⇠ com.a.Foo.bar
        // [12ms] = 42".
        if (signature instanceof MethodSignature) {
            MethodSignature ms = (MethodSignature) signature;
            if (ms.getReturnType() != void.class) {
                builder.append(" = ").append(String.valueOf(result));
            }
        }
        log(log.value(), builder.toString());
    }

    /**
     * Timber.tag sets a one-shot tag that the next log call on the same thread consumes, so these
     * two calls must stay adjacent.
     */
    private void log(String tag, String message) {
        Timber.tag(tag);
        Timber.d(message);
    }
}
