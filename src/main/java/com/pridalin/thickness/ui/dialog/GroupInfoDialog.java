/*
 * Asks for a new group's name and its maximum sample count. The fields are prefilled with a
 * generated default name and the default count from AppConstant. On confirm it checks both fields
 * and shows a prompt, leaving the dialog open, when either is invalid. Only valid input dismisses
 * the dialog and reaches the listener with the trimmed name and the parsed count.
 */
package com.pridalin.thickness.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.pridalin.thickness.R;
import com.pridalin.thickness.aop.SingleClick;
import com.pridalin.thickness.app.AppConstant;
import com.pridalin.thickness.other.MyUtils;

public final class GroupInfoDialog {
    public static final class Builder extends CommonDialog.Builder<Builder>{

        private OnListener mListener;
        AppCompatEditText edit_name;
        AppCompatEditText edit_count;
        /**
         * Name proposed when the dialog opened, kept so confirm can tell whether the user accepted
         * it unchanged.
         */
        String defaultNewGroupName;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.group_info_dialog);
            edit_name = findViewById(R.id.edit_name);
            edit_count = findViewById(R.id.edit_count);
            defaultNewGroupName=MyUtils.getNewGroupName(false);
            edit_name.setText(defaultNewGroupName);
            edit_count.setText(String.valueOf(AppConstant.Config.DEFAULT_SIMPLE_MAX_COUNT));
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }


        @SingleClick
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            if (viewId==R.id.tv_ui_confirm) {
                // Trimmed, so a name made only of spaces counts as empty and gets the name prompt.
                String name = edit_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(R.string.input_group_name);
                    return;
                }

                String countStr = edit_count.getText().toString().trim();

                if (TextUtils.isEmpty(countStr)) {
                    ToastUtils.show(R.string.input_count);
                    return;
                }

                int count;
                try {
                  count=  Integer.valueOf(countStr);
                }catch (Exception e){
                    count = 0;
                }
                // Text that is not an int, or is past the int range such as "99999999999", counts
                // as 0, so it shows the same prompt as empty input, and so does any count below 1.
                if (count < 1) {
                    ToastUtils.show(R.string.input_count);
                    return;
                }

                // 延迟关闭，优化顺滑度
                autoDismiss();

                // The dialog is already dismissing at this point. With no listener nothing else
                // happens, not even the name index update below.
                if (mListener == null) {
                    return;
                }
                // The name index in MyUtils is updated only when the confirmed name equals the
                // generated default. A name the user typed leaves the index as it is.
                if(defaultNewGroupName.equals(name)){
                    MyUtils.updateGroupNameIndex();
                }

                mListener.onConfirm(getDialog(), name, count);
            }
        }
    }

    /**
     * Callbacks for the dialog's buttons. onCancel has an empty default body, so implementers need
     * only supply onConfirm.
     */
    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog, String groupName,int count);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }

}
