/*
 * Application entry point. It stores itself as a static singleton, wraps the base context with the
 * chosen language and pins the font scale at 1.0. In onCreate it configures the libraries the rest
 * of the app relies on: utilities, the database, BLE, languages, title bar, refresh layout,
 * toasts, crash handling, the activity stack and logging. The database is opened first, and its
 * DaoSession is kept in the public mDaoSession field so other code can reach it through
 * getInstance(). onCreate carries the Log annotation, so LogAspect times the whole initialisation
 * under the tag "启动耗时".
 */
package com.pridalin.thickness.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.clj.fastble.BleManager;
import com.hjq.bar.TitleBar;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.ToastUtils;
import com.pridalin.thickness.R;
import com.pridalin.thickness.aop.Log;
import com.pridalin.thickness.db.DBHelper;
import com.pridalin.thickness.db.DBUtils;
import com.pridalin.thickness.db.dao.DaoMaster;
import com.pridalin.thickness.db.dao.DaoSession;
import com.pridalin.thickness.manager.ActivityManager;
import com.pridalin.thickness.other.AppConfig;
import com.pridalin.thickness.other.CrashHandler;
import com.pridalin.thickness.other.DebugLoggerTree;
import com.pridalin.thickness.other.MaterialHeader;
import com.pridalin.thickness.other.SmartBallPulseFooter;
import com.pridalin.thickness.other.TitleBarStyle;
import com.pridalin.thickness.other.ToastLogInterceptor;
import com.pridalin.thickness.other.ToastStyle;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import timber.log.Timber;

/**
 *    desc   : 应用入口
 */
public final class AppApplication extends Application {
    /** 全局唯一的 Application 对象 */
    private static AppApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static AppApplication getInstance() {
        return instance;
    }

    /** 数据库操作对象 */
    public DaoSession mDaoSession;

    @Override
    @Log("启动耗时")
    public void onCreate() {
        super.onCreate();
        // Assigned before initSdk, so code called during initialisation can already reach the
        // application through getInstance().
        instance = this;
        // 初始化一些第三方框架
        initSdk(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // 绑定语种
        super.attachBaseContext(MultiLanguages.attach(base));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Runs on every getResources() call. With a system font scale of 1.3, the configuration is
        // rewritten to 1.0 and pushed back, so sp-sized text ignores the user's font setting.
        if (resources != null && resources.getConfiguration().fontScale != 1.0f) {
            // 如果当前 APP 使用的字体尺寸跟随系统的字体尺寸发生变化的话，就强制让 APP 的字体尺寸不跟随系统的字体尺寸发生变化
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * 初始化一些第三方框架
     */
    public void initSdk(Application application) {
        // 初始化工具类库
        Utils.init(application);
        // 初始化数据库
        initDatabase();

        // 初始化蓝牙框架
        BleManager.getInstance().init(application);
        // FastBle settings: automatic reconnect is off (count 0, 5000 ms interval), writes are
        // split into 20-byte packets to fit the default BLE payload, connects time out after 10 s
        // and other operations after 5 s.
        BleManager.getInstance()
                .enableLog(AppConfig.isLogEnable())
                .setReConnectCount(0, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);

        // 初始化多语种框架
        MultiLanguages.init(this);

        // 设置标题栏默认样式
        TitleBar.setDefaultStyle(new TitleBarStyle());

        // 设置全局的 Header 构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) ->
                new MaterialHeader(application).setColorSchemeColors(ContextCompat.getColor(application, R.color.common_accent_color)));
        // 设置全局的 Footer 构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) ->
                new SmartBallPulseFooter(application));
        // 设置全局的初始化器
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            // 刷新头部是否跟随内容偏移
            layout.setEnableHeaderTranslationContent(true)
                    // 刷新尾部是否跟随内容偏移
                    .setEnableFooterTranslationContent(true)
                    // 加载更多是否跟随内容偏移
                    .setEnableFooterFollowWhenNoMoreData(true)
                    // 内容不满一页时是否可以上拉加载更多
                    .setEnableLoadMoreWhenContentNotFull(false)
                    // 仿苹果越界效果开关
                    .setEnableOverScrollDrag(false);
        });

        // 初始化吐司工具类
        ToastUtils.init(application, new ToastStyle());
        // 设置调试模式
        ToastUtils.setDebugMode(AppConfig.isDebug());
        // 设置 Toast 拦截器
        ToastUtils.setInterceptor(new ToastLogInterceptor());

        // 防止项目崩溃，记录错误信息
        CrashHandler.register(application);
        // The crash reporter receives AppConfig's id and debug flag. It starts after CrashHandler
        // is registered and before the activity stack manager is initialised.
        CrashReport.initCrashReport(application, AppConfig.getBuglyId(), AppConfig.isDebug());
        // Activity 栈管理初始化
        ActivityManager.getInstance().init(application);
        // 初始化日志打印
        if (AppConfig.isLogEnable()) {
            // The debug tree is planted last and only when logging is enabled. Timber drops every
            // message while no tree is planted, including LogAspect's output.
            Timber.plant(new DebugLoggerTree());
        }

    }

    public void initDatabase() {
        DBHelper dbHelper = new DBHelper(this);
        DaoMaster daoMaster = new DaoMaster(dbHelper.getWritableDatabase());
        // greenDAO session without an identity scope, so each query builds fresh entity objects
        // instead of returning cached instances. mDaoSession is set before
        // DBUtils.initPresetData() runs.
        mDaoSession = daoMaster.newSession(IdentityScopeType.None);
        // 初始化默认数据
        DBUtils.initPresetData();
    }

}
