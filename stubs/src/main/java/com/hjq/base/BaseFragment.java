// Stand-in for the app base layer (com.hjq.base) that no registry serves: the fragment base
// class, written from this app's callers.
package com.hjq.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.hjq.base.action.HandlerAction;

/**
 * Fragment 基类：onCreateView 加载 getLayoutId()，onViewCreated 中依次 initView()、initData()
 */
public abstract class BaseFragment<A extends BaseActivity> extends Fragment
        implements HandlerAction, View.OnClickListener {

    /** 所依附的 Activity，分离后为 null */
    private A mActivity;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * This stub always inflates getLayoutId(); the library returns no view when the id is not
     * above 0.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * This stub calls initView() and initData() as soon as the view exists; the library defers
     * them to the fragment's first onResume().
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCallbacks();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public A getAttachActivity() {
        return mActivity;
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return getView().findViewById(id);
    }

    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {}

    public <S> S getSystemService(@NonNull Class<S> serviceClass) {
        return ContextCompat.getSystemService(requireContext(), serviceClass);
    }

    /**
     * 经所依附的 Activity 启动，结果交给回调
     */
    public void startActivityForResult(Intent intent, BaseActivity.OnActivityCallback callback) {
        mActivity.startActivityForResult(intent, callback);
    }
}
