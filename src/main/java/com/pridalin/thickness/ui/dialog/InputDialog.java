/*
 * Builds a text-input dialog on top of CommonDialog.Builder. The constructor inflates the input
 * layout and keeps its EditText, and the setters configure that field and return the builder.
 * onClick sends the confirm and cancel buttons to an optional OnListener. Input limits are
 * InputFilters added after the field's existing ones, so several limits stack. autoDismiss() is
 * called before any callback, and with no listener set a click does nothing more.
 */
package com.pridalin.thickness.ui.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.StringRes;

import com.hjq.base.BaseDialog;
import com.pridalin.thickness.R;
import com.pridalin.thickness.aop.SingleClick;

import java.util.Arrays;

/**
 *    desc   : 输入对话框
 */
public final class InputDialog {

    public static final class Builder
            extends CommonDialog.Builder<Builder> {

        private final EditText mInputView;

        private OnListener mListener;

        /**
         * setCustomView must run before findViewById, because the EditText is looked up in the
         * inflated custom layout; mInputView is final and assigned only here.
         */
        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.input_dialog);
            mInputView = findViewById(R.id.et_input_message);
        }

        public Builder setHint(@StringRes int id) {
            return setHint(getString(id));
        }

        public Builder setHint(CharSequence text) {
            mInputView.setHint(text);
            return this;
        }

        public Builder setContent(CharSequence text) {
            mInputView.setText(text);
            // 光标放到末尾
            mInputView.setSelection(mInputView.getText().length());
            return this;
        }

        public Builder setInputType(int type) {
            mInputView.setInputType(type);
            return this;
        }

        /**
         * 限制输入的最大长度
         */
        public Builder setInputMaxLength(int maxLength) {
            // Calling this twice adds a second LengthFilter instead of replacing the first, so in
            // effect the smaller limit wins.
            addInputFilter(new InputFilter.LengthFilter(maxLength));
            return this;
        }

        /**
         * 输入后的文字不匹配正则时拒绝这次输入（清空不受限制）
         */
        public Builder setInputRegex(String regex) {
            addInputFilter((source, start, end, dest, dstart, dend) -> {
                // Rebuilds the text as it would be after the edit: the kept start of dest, the
                // inserted source span, then the kept end. Example with regex \d* and dest "12":
                // typing "a" at the end gives "12a", which fails, so the filter returns
                // dest.subSequence(2, 2), an empty span, and nothing is inserted.
                String result = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // String.matches needs the whole text to match, not just a part. An empty result
                // is let through so the field can be cleared even when the regex needs at least
                // one character.
                if (result.isEmpty() || result.matches(regex)) {
                    return null;
                }
                // 保留原来的内容
                return dest.subSequence(dstart, dend);
            });
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        private void addInputFilter(InputFilter filter) {
            InputFilter[] filters = mInputView.getFilters();
            // Copies the current filters into an array one longer and puts the new filter last,
            // keeping filters set earlier or set by the layout.
            InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
            newFilters[filters.length] = filter;
            mInputView.setFilters(newFilters);
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_ui_confirm) {
                autoDismiss();
                if (mListener == null) {
                    return;
                }
                // The text is read at click time, after dismissal, so content is the field's full
                // current string and may be empty.
                mListener.onConfirm(getDialog(), mInputView.getText().toString());
            } else if (viewId == R.id.tv_ui_cancel) {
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
        void onConfirm(BaseDialog dialog, String content);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
