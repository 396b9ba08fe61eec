/*
 * Edits a group's upper and lower limits in place. setData copies the group's current limits into
 * two number fields, each watched by EditTextJudgeNumberWatcher, and a switch refills both fields
 * with the defaults from AppConstant. Confirm parses both fields, requires the upper to be
 * strictly above the lower, writes them back into the same GroupInfo object, dismisses, and hands
 * that object to the listener. Cancel only dismisses and notifies. The dialog is marked
 * non-cancelable, so these two buttons are the way it closes.
 */
package com.pridalin.thickness.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.view.SwitchButton;
import com.pridalin.thickness.R;
import com.pridalin.thickness.aop.SingleClick;
import com.pridalin.thickness.app.AppConstant;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.widget.EditTextJudgeNumberWatcher;

public final class LimitSettingDialog {

    public static final class Builder
            extends CommonDialog.Builder<Builder> {


        private final SwitchButton switch_reset_default;

        private GroupInfo mGroupInfo;
        private EditText edit_out_up_limit;
        private EditText edit_out_down_limit;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.limit_setting_dialog);
            setCancelable(false);

            switch_reset_default=findViewById(R.id.switch_reset_default);
            // The listener ignores isChecked, so switching either on or off refills both fields
            // with the defaults. It uses the edit fields assigned just below, which are set by the
            // time a user can toggle the switch.
            switch_reset_default.setOnCheckedChangeListener((buttonView, isChecked) -> {
                edit_out_up_limit.setText(String.valueOf(AppConstant.Config.DEFAULT_OUT_UP_LIMIT));
                edit_out_down_limit.setText(String.valueOf(AppConstant.Config.DEFAULT_OUT_DOWN_LIMIT));
            });
            edit_out_up_limit =findViewById(R.id.edit_out_up_limit);
            edit_out_down_limit =findViewById(R.id.edit_out_down_limit);

            edit_out_up_limit.addTextChangedListener(new EditTextJudgeNumberWatcher(edit_out_up_limit));
            edit_out_down_limit.addTextChangedListener(new EditTextJudgeNumberWatcher(edit_out_down_limit));

        }

        /**
         * Must be called before confirm, since confirm writes into this object. The fields show
         * its current limits as float strings, for example 2.5 shows as "2.5".
         */
        public Builder setData(GroupInfo info){
            mGroupInfo=info;
            edit_out_up_limit.setText(String.valueOf(mGroupInfo.getOut_up_limit()));
            edit_out_down_limit.setText(String.valueOf(mGroupInfo.getOut_down_limit()));
            return this;
        }


        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View v) {

            final int viewId = v.getId();
            if (viewId == R.id.tv_ui_confirm) {

                // With no listener a confirm click does nothing: the dialog stays open and the
                // group is left unchanged.
                if (mListener == null) {
                    return;
                }

                String out_up_limit= edit_out_up_limit.getText().toString().trim();
                String out_down_limit= edit_out_down_limit.getText().toString().trim();
                if (TextUtils.isEmpty(out_up_limit)||TextUtils.isEmpty(out_down_limit)) {

                    ToastUtils.show(R.string.input_limit_error);
                    return;
                }
                float out_up =Float.valueOf(out_up_limit);
                float out_down =Float.valueOf(out_down_limit);
                // Written as a negation so equal limits are rejected, and so is NaN, since every
                // comparison with NaN is false. Example: an upper of 5.0 and a lower of 5.0 shows
                // the error toast and keeps the dialog open.
                if(!(out_up>out_down)){
                    ToastUtils.show(R.string.input_limit_error);
                    return;
                }
                // The caller's GroupInfo is changed directly before the callback, so it already
                // holds the new limits when onConfirm runs. Nothing is persisted in this class.
                mGroupInfo.setOut_up_limit(out_up);
                mGroupInfo.setOut_down_limit(out_down);


                dismiss();


                mListener.onConfirm(getDialog(), mGroupInfo);


            } else if(viewId == R.id.tv_ui_cancel){
                // 延迟关闭，优化顺滑度
                autoDismiss();
                if (mListener == null) {
                    return;
                }
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog, GroupInfo info);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
