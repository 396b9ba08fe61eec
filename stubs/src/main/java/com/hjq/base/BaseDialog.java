// Stand-in for the app base layer (com.hjq.base) that no registry serves: the dialog and its
// builder, written from this app's callers.
package com.hjq.base;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import com.hjq.base.action.HandlerAction;

/**
 * 对话框基类
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private final Context mContext;
        private View mContentView;
        private boolean mCancelable = true;
        private BaseDialog mDialog;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(@LayoutRes int id) {
            // 借一个父布局解析，保留根布局的宽高参数
            return setContentView(LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;
            if (mDialog != null) {
                mDialog.setContentView(view);
            }
            return (B) this;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return mContentView.findViewById(id);
        }

        public Context getContext() {
            return mContext;
        }

        public String getString(@StringRes int id) {
            return mContext.getString(id);
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (mDialog != null) {
                mDialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        /**
         * 内容布局中这些 View 的点击交给 onClick(View)
         */
        public B setOnClickListener(@IdRes int... ids) {
            for (int id : ids) {
                findViewById(id).setOnClickListener(this);
            }
            return (B) this;
        }

        /**
         * This stub builds a plain AppCompatDialog with only the content view and the cancelable
         * flag; the library's builder also applies its own dialog theme and window settings such
         * as gravity, size and animation.
         */
        public BaseDialog create() {
            mDialog = new BaseDialog(mContext);
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(mCancelable);
            return mDialog;
        }

        public BaseDialog show() {
            if (!isCreated()) {
                create();
            }
            mDialog.show();
            return mDialog;
        }

        public boolean isCreated() {
            return mDialog != null;
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        public void post(Runnable r) {
            postDelayed(r, 0);
        }

        public void postDelayed(Runnable r, long delayMillis) {
            HandlerAction.HANDLER.postAtTime(r, this, SystemClock.uptimeMillis() + delayMillis);
        }

        @Override
        public void onClick(View view) {}
    }
}
