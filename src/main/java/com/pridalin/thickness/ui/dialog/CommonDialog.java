/*
 * Provides a generic builder that places a title, caller-supplied content and up to three buttons
 * (cancel, center, confirm) into one shared dialog layout. The self-typed parameter B lets
 * subclass builders chain these setters and get their own type back, which is why each setter
 * casts this to B. Button clicks are registered with the base builder, and autoDismiss closes the
 * dialog after a click only when that flag is on.
 */
package com.pridalin.thickness.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.hjq.base.BaseDialog;
import com.pridalin.thickness.R;

/**
 *    desc   : 项目通用 Dialog 布局封装（标题、自定义内容、取消/中间/确定按钮）
 */
public final class CommonDialog {

    /**
     * The suppressed warnings are the (B) this casts, which hold only when each subclass passes
     * its own type as B.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>>
            extends BaseDialog.Builder<B> {

        /** 点击按钮后是否自动关闭 */
        private boolean mAutoDismiss = true;

        /**
         * Custom content views are appended into this container.
         */
        private final ViewGroup mContainerLayout;
        private final TextView mTitleView;

        private final TextView mCancelView;
        private final TextView mCenterView;
        private final TextView mConfirmView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.common_dialog);
            mContainerLayout = findViewById(R.id.ll_ui_container);
            mTitleView = findViewById(R.id.tv_ui_title);
            mCancelView = findViewById(R.id.tv_ui_cancel);
            mCenterView = findViewById(R.id.tv_ui_center);
            mConfirmView = findViewById(R.id.tv_ui_confirm);
            // 三个按钮的点击交给子类的 onClick
            setOnClickListener(R.id.tv_ui_cancel, R.id.tv_ui_center, R.id.tv_ui_confirm);
        }

        public B setCustomView(@LayoutRes int id) {
            // Inflating with the container as parent but without attaching gives the view the
            // container's layout params; the overload below then adds it.
            return setCustomView(LayoutInflater.from(getContext()).inflate(id, mContainerLayout, false));
        }

        public B setCustomView(View view) {
            // Each call appends, so calling twice shows both views, one after the other.
            mContainerLayout.addView(view);
            return (B) this;
        }

        public B setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        /**
         * 标题为空时隐藏
         */
        public B setTitle(CharSequence text) {
            mTitleView.setText(text);
            // TextUtils.isEmpty treats both null and "" as empty.
            mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        public B setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        /**
         * 传入 null 或空文字时隐藏取消按钮
         */
        public B setCancel(CharSequence text) {
            mCancelView.setText(text);
            mCancelView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        public B setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public B setConfirm(CharSequence text) {
            // Unlike cancel and center, confirm's visibility never changes here, so empty text
            // still leaves the button shown.
            mConfirmView.setText(text);
            return (B) this;
        }

        public B setCenter(@StringRes int id) {
            return setCenter(getString(id));
        }

        /**
         * 中间按钮默认隐藏，设置文字后显示
         */
        public B setCenter(CharSequence text) {
            mCenterView.setText(text);
            mCenterView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        public B setAutoDismiss(boolean dismiss) {
            // Defaults to true.
            mAutoDismiss = dismiss;
            return (B) this;
        }

        /**
         * 开启了自动关闭时关闭对话框
         */
        public void autoDismiss() {
            // With auto-dismiss off, the dialog stays open after a button press until the caller
            // dismisses it.
            if (mAutoDismiss) {
                dismiss();
            }
        }
    }
}
