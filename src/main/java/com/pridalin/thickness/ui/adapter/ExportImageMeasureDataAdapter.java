/*
 * Binds each measurement of a group to a row of the exported-image table. Each row shows a
 * one-based row number, the value formatted in the group's units, and the result text coloured by
 * that same result. The group is held in a field set through setSimpleInfo, and every bind reads
 * it, so it must be set before any row is bound.
 */
package com.pridalin.thickness.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ColorUtils;
import com.hjq.base.BaseAdapter;
import com.pridalin.thickness.R;
import com.pridalin.thickness.app.AppAdapter;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.other.MyUtils;

public final class ExportImageMeasureDataAdapter extends AppAdapter<GroupInfo.MeasureData> {

    private GroupInfo mGroupInfo;

    public void setSimpleInfo(GroupInfo info) {
        mGroupInfo = info;
    }

    public ExportImageMeasureDataAdapter(@NonNull Context context) {
        super(context);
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


        private ViewHolder() {
            super(R.layout.view_export_image_data_item);
            tv_position = findViewById(R.id.tv_position);
            tv_measure_value = findViewById(R.id.tv_measure_value);
            tv_measure_result = findViewById(R.id.tv_measure_result);
        }

        @Override
        public void onBindView(int position) {
            GroupInfo.MeasureData data = getItem(position);

            // Rows are numbered from 1, so position 0 shows "1".
            tv_position.setText(String.valueOf(position + 1));

            tv_measure_value.setText(data.getValueText(mGroupInfo.getUnits()));

            tv_measure_result.setText(data.getResultText(mGroupInfo));

            // The result for this group is mapped to a colour resource by MyUtils and then
            // resolved to a colour value, so the text colour always follows the same result that
            // produced the text above.
            tv_measure_result.setTextColor(ColorUtils.getColor(MyUtils.getResultColor(data.getResult(mGroupInfo))));
        }
    }
}
