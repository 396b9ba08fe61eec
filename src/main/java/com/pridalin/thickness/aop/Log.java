package com.pridalin.thickness.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *    desc   : Debug 日志注解（LogAspect 记录方法的参数、耗时和返回值）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Log {

    /** 日志 TAG */
    String value() default "AppLog";
}
