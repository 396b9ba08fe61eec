/*
 * Wraps MessageDialog's builder for two common prompts: a confirm dialog that forwards its buttons
 * to the caller's listener, and a tip that shows a message with only the confirm button.
 */
package com.pridalin.thickness.other;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.StringRes;

import com.pridalin.thickness.ui.dialog.MessageDialog;

/**
 *    desc   : 常用对话框
 */
public final class DialogUtils {

    private DialogUtils() {}

    /**
     * 确认对话框（取消 + 确定）
     */
    public static void showConfirm(Context context, @StringRes int id, MessageDialog.OnListener listener) {
        // Accepts any Context, whereas showTip needs an Activity.
        new MessageDialog.Builder(context)
                .setMessage(id)
                .setListener(listener)
                .show();
    }

    /**
     * 提示对话框，只有确定按钮
     */
    public static void showTip(Activity activity, @StringRes int id) {
        new MessageDialog.Builder(activity)
                .setMessage(id)
                .setCancel(null)
                .show();
    }
}
