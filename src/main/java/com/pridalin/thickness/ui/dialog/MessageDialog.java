/*
 * Shows a text message with up to three actions: confirm, cancel and a centre action. Each of
 * these clicks dismisses the dialog first and then, if a listener is set, calls the matching
 * callback with the dialog. It is marked non-cancelable in the constructor. A message has to be
 * set before create, which refuses an empty one.
 */
package com.pridalin.thickness.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.pridalin.thickness.R;
import com.pridalin.thickness.aop.SingleClick;

public final class MessageDialog {

    public static final class Builder
            extends CommonDialog.Builder<Builder> {

        /** 提示内容布局 */
        private final TextView mMessageView;

        /** 监听类 */
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCancelable(false);
            setCustomView(R.layout.message_dialog);
            mMessageView = findViewById(R.id.tv_message_message);
        }

        /**
         * Resolves the string resource and delegates, so both overloads write the same text view.
         */
        public Builder setMessage(int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public BaseDialog create() {
            // The check reads the text view itself, so a message set to an empty string fails the
            // same way as one never set. create then throws IllegalArgumentException instead of
            // showing a blank dialog.
            if ("".equals(mMessageView.getText().toString())) {
                throw new IllegalArgumentException("Dialog message not null");
            }
            return super.create();
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            if (viewId == R.id.tv_ui_confirm) {
                // 延迟关闭，优化顺滑度
                autoDismiss();

                if (mListener == null) {
                    return;
                }

                mListener.onConfirm(getDialog());
            } else if(viewId == R.id.tv_ui_cancel){
                // 延迟关闭，优化顺滑度
                autoDismiss();

                if (mListener == null) {
                    return;
                }

                mListener.onCancel(getDialog());
            }else if(viewId == R.id.tv_ui_center){
            // 延迟关闭，优化顺滑度
            autoDismiss();

            if (mListener == null) {
                return;
            }

            mListener.onCenter(getDialog());
        }
        }
    }

    /**
     * Only onConfirm must be implemented. onCancel and onCenter have empty defaults, so when a
     * caller ignores them those buttons still dismiss the dialog.
     */
    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
        default void onCenter(BaseDialog dialog) {}
    }
}
