/*
 * Shows an about screen inside the home activity. Its only dynamic content is the app's version
 * name, which is formatted into a string resource and written into a text view once the view is
 * built.
 */
package com.pridalin.thickness.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.pridalin.thickness.R;
import com.pridalin.thickness.aop.SingleClick;
import com.pridalin.thickness.app.TitleBarFragment;
import com.pridalin.thickness.ui.activity.HomeActivity;

/**
 *    desc   : 关于
 */
public final class AboutFragment extends TitleBarFragment<HomeActivity> {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_fragment;
    }

    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled();
    }

    @Override
    protected void initView() {
        TextView versionView = findViewById(R.id.tv_version);

        // The version name from AppUtils fills the placeholder in the about_version format string,
        // so the text always matches the installed build.
        versionView.setText(StringUtils.getString(R.string.about_version, AppUtils.getAppVersionName()));
    }

    @Override
    protected void initData() {

    }

    @SingleClick
    @Override
    public void onClick(View view) {

    }
}
