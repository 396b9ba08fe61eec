/*
 * Base activity that owns one non-cancelable loading dialog, built on first use and reused
 * afterwards. showDialog builds it if needed, sets its text and shows it; hideDialog dismisses it
 * only while it is showing. onDestroy dismisses it and drops the reference, so a later showDialog
 * would build a fresh one.
 */
package com.pridalin.thickness.app;

import android.widget.TextView;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.pridalin.thickness.R;
import com.pridalin.thickness.action.ToastAction;

/**
 *    desc   : 业务 Activity 基类
 */
public abstract class AppActivity extends BaseActivity implements ToastAction {

    /** 加载对话框 */
    private BaseDialog mDialog;
    /** 加载对话框的提示文字 */
    private TextView mDialogMessageView;

    /**
     * 当前加载对话框是否在显示中
     */
    public boolean isShowDialog() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * 显示加载对话框，已在显示时只更新文字
     */
    public void showDialog(String message) {
        if (mDialog == null) {
            BaseDialog.Builder<?> builder = new BaseDialog.Builder<BaseDialog.Builder<?>>(this)
                    .setContentView(R.layout.loading_dialog)
                    .setCancelable(false);
            // The message view is looked up on the builder before create and kept, so later calls
            // only change its text instead of rebuilding the dialog.
            mDialogMessageView = builder.findViewById(R.id.tv_loading_message);
            mDialog = builder.create();
        }
        mDialogMessageView.setText(message);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 隐藏加载对话框
     */
    public void hideDialog() {
        if (isShowDialog()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideDialog();
        mDialog = null;
        super.onDestroy();
    }
}
