// Stand-in for the app base layer (com.hjq.base) that no registry serves: the activity base
// class, written from this app's callers.
package com.hjq.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity 基类：onCreate 中设置布局，然后 initView()、initData()
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** 等待结果的回调，按请求码保存 */
    private final SparseArray<OnActivityCallback> mActivityCallbacks = new SparseArray<>();
    private int mLastRequestCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public Context getContext() {
        return this;
    }

    /**
     * 启动 Activity 并在 onActivityResult 中把结果交给回调
     */
    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        // 请求码只用低 16 位，跳过 0 和仍在等待的
        int requestCode;
        // This stub counts request codes up from 1, wrapping within 16 bits and skipping codes
        // still waiting; the library instead draws a random code below 2^16 for each request.
        do {
            mLastRequestCode = (mLastRequestCode + 1) & 0xFFFF;
            requestCode = mLastRequestCode;
        } while (requestCode == 0 || mActivityCallbacks.get(requestCode) != null);
        mActivityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityCallback callback = mActivityCallbacks.get(requestCode);
        if (callback != null) {
            mActivityCallbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
        }
    }

    public interface OnActivityCallback {

        /**
         * 结果回调
         */
        void onActivityResult(int resultCode, @Nullable Intent data);
    }
}
