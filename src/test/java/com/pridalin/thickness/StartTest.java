/*
 * Checks application start under Robolectric: the Home screen and BleService on launch, the About
 * tab, crash handling and the trace section around onCreate. Because the application is created
 * lazily, each test decides when creation happens, which lets the crash and trace tests set up or
 * observe state before it.
 */
package com.pridalin.thickness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;
import com.blankj.utilcode.util.SPUtils;
import com.pridalin.thickness.app.AppApplication;
import com.pridalin.thickness.db.DBUtils;
import com.pridalin.thickness.other.BleService;
import com.pridalin.thickness.ui.activity.HomeActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTrace;
import org.robolectric.util.ReflectionHelpers;

// 应用在测试里第一次取用时才创建（LazyApplication）：先清掉 SPUtils 的静态缓存（之后也清），再装好要观察的东西
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Before
    @After
    public void clearPrefs() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "SP_UTILS_MAP").clear();
    }

    private static HomeActivity home() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling lets posted start-up work finish before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsHomeAndStartsBleService() {
        HomeActivity activity = home();
        Application app = RuntimeEnvironment.getApplication();
        // The static instance must be the very object Robolectric created.
        assertSame(app, AppApplication.getInstance());
        assertTrue(DBUtils.getGroupInfoOpen().getIsOpen());
        assertTrue(activity.getFragment(0).isVisible());
        assertFalse(activity.getFragment(2).isVisible());
        // getNextStartedService gives the first recorded service start, expected to be BleService.
        assertEquals(BleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aboutTabShowsVersion() {
        HomeActivity activity = home();
        // Tapping the About tab should show fragment 2, whose version text is compared with the
        // formatted about_version string.
        activity.findViewById(R.id.tv_home_tab_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView version = activity.getFragment(2).getView().findViewById(R.id.tv_version);
        assertTrue(version.isShown());
        assertEquals(activity.getString(R.string.about_version, "1.9.4"), version.getText().toString());
    }

    @Test
    public void crashIsRecordedAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is installed before getApplication() creates the app, because the test
        // expects the crash to reach it after the app's own handling. The previous handler is
        // restored once the thread has ended.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        RuntimeEnvironment.getApplication();
        RuntimeException crash = new RuntimeException("crash");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join returns only after the thread has died, and by then its uncaught exception handler
        // has run.
        thread.join();
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(List.of(crash), handedOn);
        // The log entry must carry the very same Throwable object, not just a matching message.
        assertTrue(ShadowLog.getLogsForTag("CrashHandler").stream().anyMatch(l -> l.throwable == crash));
    }

    @Test
    public void logAspectRunsAroundOnCreate() {
        String section = AppApplication.class.getName() + ".onCreate()";
        // Before creation no onCreate section has been traced, which shows the application has not
        // been created yet.
        assertFalse(ShadowTrace.getPreviousSections().contains(section));
        RuntimeEnvironment.getApplication();
        assertTrue(ShadowTrace.getPreviousSections().contains(section));
        // No section left open means each begin was matched by an end.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }
}
