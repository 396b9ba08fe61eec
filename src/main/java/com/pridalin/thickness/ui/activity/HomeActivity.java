/*
 * Hosts the three main pages as fragments in one container and switches among them with three tab
 * views, showing one page and hiding the others. Pages are added once with the tags "0" to "2" and
 * looked up by tag, so a recreated activity reuses the restored fragments instead of adding
 * duplicates. Other code opens a page by passing its fragment class to start; that class is
 * matched against the fragment list on launch and again in onNewIntent. Setting up the pages also
 * starts BleService in the foreground.
 */
package com.pridalin.thickness.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridalin.thickness.R;
import com.pridalin.thickness.app.AppActivity;
import com.pridalin.thickness.other.BleService;
import com.pridalin.thickness.ui.fragment.AboutFragment;
import com.pridalin.thickness.ui.fragment.BleFragment;
import com.pridalin.thickness.ui.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 首页（0 首页、1 设备、2 关于）
 */
public final class HomeActivity extends AppActivity {

    /**
     * Extra key holding a fragment Class, which is Serializable.
     */
    private static final String INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass";

    /**
     * 打开首页并切换到指定 Fragment 所在的页
     */
    public static void start(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass);
        // Starting an activity from a context that is not an Activity, such as a service, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A fragment's index in this list equals its tab index and its tag.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private TextView[] mTabViews;

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    protected void initView() {
        mTabViews = new TextView[]{findViewById(R.id.tv_home_tab_home),
                findViewById(R.id.tv_home_tab_device), findViewById(R.id.tv_home_tab_about)};
        for (int i = 0; i < mTabViews.length; i++) {
            // A copy of i is needed because a lambda can capture only effectively final variables.
            int index = i;
            mTabViews[i].setOnClickListener(view -> switchFragment(index));
        }
    }

    @Override
    protected void initData() {
        // 三个页面一开始都添加，之后只显示/隐藏，所以每个页面的视图都在（重建时沿用已恢复的）
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // New instances are built every time but are used only where the tag lookup finds nothing;
        // the rest are discarded.
        Fragment[] newFragments = {HomeFragment.newInstance(), BleFragment.newInstance(), AboutFragment.newInstance()};
        for (int i = 0; i < newFragments.length; i++) {
            Fragment fragment = manager.findFragmentByTag(String.valueOf(i));
            if (fragment == null) {
                fragment = newFragments[i];
                transaction.add(R.id.fl_home_container, fragment, String.valueOf(i));
            }
            mFragments.add(fragment);
        }
        // commit is asynchronous, but the show and hide transactions from switchFragment run after
        // it because a FragmentManager executes transactions in order.
        transaction.commit();

        int index = getFragmentIndex(getIntent());
        // E.g. a launch with AboutFragment.class gives 2; a launch without the extra gives -1 and
        // falls back to page 0.
        switchFragment(index == -1 ? 0 : index);

        // On API 26 and above the service must call startForeground soon after this; on older
        // versions ContextCompat uses startService.
        ContextCompat.startForegroundService(this, new Intent(this, BleService.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int index = getFragmentIndex(intent);
        // Unlike the first launch, an intent with no matching class leaves the current page
        // unchanged.
        if (index != -1) {
            switchFragment(index);
        }
    }

    /**
     * 意图中指定的 Fragment 的下标，没有指定时为 -1
     */
    private int getFragmentIndex(Intent intent) {
        // Returns null when the extra is absent, and null matches no fragment class, so the result
        // is -1.
        Object fragmentClass = intent.getSerializableExtra(INTENT_KEY_IN_FRAGMENT_CLASS);
        for (int i = 0; i < mFragments.size(); i++) {
            // Exact class comparison, so a subclass of a page's fragment class does not match.
            if (mFragments.get(i).getClass() == fragmentClass) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index outside 0 to 2 hides every page and selects no tab; the loop also needs mTabViews
     * to be at least as long as mFragments.
     */
    public void switchFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == index) {
                transaction.show(mFragments.get(i));
            } else {
                transaction.hide(mFragments.get(i));
            }
            mTabViews[i].setSelected(i == index);
        }
        // 蓝牙回调可能在后台切换页面
        transaction.commitAllowingStateLoss();
    }

    /**
     * Valid only after initData has filled the list; any index outside 0 to 2 throws.
     */
    public Fragment getFragment(int index) {
        return mFragments.get(index);
    }
}
