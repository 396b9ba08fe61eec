/*
 * Builds a list dialog whose rows carry a check box. It allows several picks by default, or one
 * pick after setSingleSelect. The Builder fills a RecyclerView with a SelectAdapter, and the
 * adapter handles row clicks itself, recording picks in a map keyed by row position. onClick hands
 * that map to the OnListener on confirm or cancel. Each row shows String.valueOf of its item and
 * is checked when its position is in the map.
 */
package com.pridalin.thickness.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.pridalin.thickness.R;
import com.pridalin.thickness.aop.SingleClick;
import com.pridalin.thickness.app.AppAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *    desc   : 单选或多选对话框
 */
public final class SelectDialog {

    /**
     * The listener is held raw, so the adapter's HashMap<Integer, Object> reaches a listener of
     * any declared element type without a cast; the unchecked warnings this raises are suppressed.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final class Builder
            extends CommonDialog.Builder<Builder> {

        private OnListener mListener;

        private final SelectAdapter mAdapter;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.select_dialog);
            RecyclerView recyclerView = findViewById(R.id.rv_select_list);
            mAdapter = new SelectAdapter(getContext());
            recyclerView.setAdapter(mAdapter);
        }

        /**
         * 列表为字符串资源
         */
        public Builder setList(@StringRes int... ids) {
            // Each resource id is turned into its string before the list is set; a call with no
            // ids gives an empty list.
            List<String> data = new ArrayList<>(ids.length);
            for (int id : ids) {
                data.add(getString(id));
            }
            return setList(data);
        }

        /**
         * 每项显示 toString() 的文字
         */
        public Builder setList(List<?> data) {
            // The items are copied into a new list, so later changes to the caller's list do not
            // reach the adapter.
            mAdapter.setData(new ArrayList<>(data));
            return this;
        }

        /**
         * 设置单选（默认多选）
         */
        public Builder setSingleSelect() {
            mAdapter.setSingleSelect();
            return this;
        }

        public Builder setListener(OnListener<?> listener) {
            mListener = listener;
            return this;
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
                // The listener receives the adapter's own map, not a copy.
                mListener.onSelected(getDialog(), mAdapter.getSelectSet());
            } else if (viewId == R.id.tv_ui_cancel) {
                autoDismiss();
                if (mListener == null) {
                    return;
                }
                mListener.onCancel(getDialog(), mAdapter.getSelectSet());
            }
        }
    }

    private static final class SelectAdapter extends AppAdapter<Object>
            implements BaseAdapter.OnItemClickListener {

        /** 选中的位置和数据 */
        private final HashMap<Integer, Object> mSelectSet = new HashMap<>();

        /** 是否单选 */
        private boolean mSingleSelect;

        private SelectAdapter(Context context) {
            super(context);
            // The adapter registers itself as its own item click listener, so selection changes
            // without any Builder code.
            setOnItemClickListener(this);
        }

        private void setSingleSelect() {
            mSingleSelect = true;
        }

        private HashMap<Integer, Object> getSelectSet() {
            return mSelectSet;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // Trace with several picks allowed: clicking row 2 twice first adds 2, then removes it
            // and redraws that row. With single select, a second click on the selected row leaves
            // it selected.
            if (mSelectSet.containsKey(position)) {
                // 单选时再次点击不取消选中
                if (!mSingleSelect) {
                    mSelectSet.remove(position);
                    notifyItemChanged(position);
                }
                return;
            }
            if (mSingleSelect) {
                // With single select the previous pick is dropped and every row is redrawn,
                // because the old row must lose its check mark; the new pick is then added and its
                // row redrawn.
                mSelectSet.clear();
                notifyDataSetChanged();
            }
            // The stored value is the item at that position at click time.
            mSelectSet.put(position, getItem(position));
            notifyItemChanged(position);
        }

        private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            private final TextView mTextView;
            private final CheckBox mCheckBox;

            private ViewHolder() {
                super(R.layout.select_item);
                mTextView = findViewById(R.id.tv_select_text);
                mCheckBox = findViewById(R.id.cb_select_check);
            }

            @Override
            public void onBindView(int position) {
                mTextView.setText(String.valueOf(getItem(position)));
                // The checked state comes only from the map, so a recycled row view shows the
                // right state when it is bound again.
                mCheckBox.setChecked(mSelectSet.containsKey(position));
            }
        }
    }

    public interface OnListener<T> {

        /**
         * 点击确定时回调，带上当前选中的位置和数据
         */
        void onSelected(BaseDialog dialog, HashMap<Integer, T> data);

        /**
         * 点击取消时回调，带上当前选中的位置和数据
         */
        default void onCancel(BaseDialog dialog, HashMap<Integer, T> data) {}
    }
}
