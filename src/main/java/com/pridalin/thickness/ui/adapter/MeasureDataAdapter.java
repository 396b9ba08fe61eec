/*
 * Shows the measurements of one group as a list and highlights one row. Each bind reads the group
 * set through setSimpleInfo for the units and the result text, so the group must be set before the
 * list binds. Each bind also compares the row position with mCurrentPosition to turn the row's
 * selected state on or off.
 */
package com.pridalin.thickness.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ColorUtils;
import com.hjq.base.BaseAdapter;
import com.pridalin.thickness.R;
import com.pridalin.thickness.app.AppAdapter;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.other.MyUtils;

/**
 * 测厚数据适配器
 */
public final class MeasureDataAdapter extends AppAdapter<GroupInfo.MeasureData> {

    private GroupInfo mGroupInfo;

    public void setSimpleInfo(GroupInfo info) {
        mGroupInfo = info;
    }


    public MeasureDataAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Index of the highlighted row. It starts at 0, so the first row is selected until another
     * index is set. Changing it affects only rows bound afterwards, so the adapter has to be
     * notified for visible rows to update.
     */
    private int mCurrentPosition;

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView tv_position;

        private final TextView tv_measure_value;
        private final TextView tv_measure_result;

        private final View layout_item;


        private ViewHolder() {
            super(R.layout.measure_simple_item);
            tv_position = findViewById(R.id.tv_position);
            tv_measure_value = findViewById(R.id.tv_measure_value);
            tv_measure_result = findViewById(R.id.tv_measure_result);
            layout_item = findViewById(R.id.layout_item);
        }

        @Override
        public void onBindView(int position) {
            GroupInfo.MeasureData data = getItem(position);
            // Setting false for every other row matters because holders are reused, and without it
            // a recycled row would keep an old highlight.
            layout_item.setSelected(position == mCurrentPosition);
            tv_position.setText(String.valueOf(position + 1));

            tv_measure_value.setText(data.getValueText(mGroupInfo.getUnits()));

            tv_measure_result.setText(data.getResultText(mGroupInfo));
            // The colour comes from the same result that produced the result text, mapped to a
            // colour resource by MyUtils.
            tv_measure_result.setTextColor(ColorUtils.getColor(MyUtils.getResultColor(data.getResult(mGroupInfo))));
        }
    }
}
