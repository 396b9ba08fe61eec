/*
 * Runs the home screen for one open measurement group, mGroupInfo. The screen lists the group's
 * readings and shows their count, max, min, average and standard deviation. It also marks whether
 * the latest reading is above or below the group's limits. Readings and device settings arrive as
 * EventBus messages on the main thread: a reading is written into the group's fixed-size data
 * list, updateDataList then recomputes the statistics and the current position, and DBUtils
 * persists the group. Dialogs edit the name, reading count and limits, and create, open, delete or
 * export groups. A chain of permission, location-service and Bluetooth checks then scans for the
 * bound device and connects to it.
 */
package com.pridalin.thickness.ui.fragment;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.hjq.base.BaseDialog;
import com.hjq.shape.view.ShapeTextView;
import com.pridalin.thickness.R;
import com.pridalin.thickness.aop.SingleClick;
import com.pridalin.thickness.app.AppConstant.EventType;
import com.pridalin.thickness.app.AppConstant.MeasureResultLimit;
import com.pridalin.thickness.app.TitleBarFragment;
import com.pridalin.thickness.db.DBUtils;
import com.pridalin.thickness.db.dao.DeviceInfo;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.db.dao.GroupInfo.MeasureData;
import com.pridalin.thickness.other.BleUtils;
import com.pridalin.thickness.other.DialogUtils;
import com.pridalin.thickness.other.FileExportUtils;
import com.pridalin.thickness.other.MessageEvent;
import com.pridalin.thickness.other.MyUtils;
import com.pridalin.thickness.other.listener.OnConnectListener;
import com.pridalin.thickness.other.listener.OnScanListener;
import com.pridalin.thickness.ui.activity.HomeActivity;
import com.pridalin.thickness.ui.adapter.MeasureDataAdapter;
import com.pridalin.thickness.ui.dialog.GroupInfoDialog;
import com.pridalin.thickness.ui.dialog.InputDialog;
import com.pridalin.thickness.ui.dialog.LimitSettingDialog;
import com.pridalin.thickness.ui.dialog.MessageDialog;
import com.pridalin.thickness.ui.dialog.SelectDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 首页
 */
public final class HomeFragment extends TitleBarFragment<HomeActivity> {

    /**
     * Renders mGroupInfo's data list; it gets the group and the current position from
     * updateDataList, and its per-row delete control feeds deleteMeasureData(position).
     */
    MeasureDataAdapter mMeasureDataAdapter;
    /**
     * The one group that every method here reads and writes. Creating a group, opening another
     * group through initData, and the limit dialog each replace it with a new object, so callers
     * re-read it after those calls.
     */
    GroupInfo mGroupInfo;
    TextView mBleConnect;
    /**
     * Kept so that a second create-group request dismisses the open dialog instead of stacking
     * another on top of it.
     */
    GroupInfoDialog.Builder mGroupInfoDialog;
    /**
     * Kept so that a new DEVICE_SETTING event can replace a showing dialog, and so that
     * MEASURE_DATA can drop readings while the dialog is up.
     */
    MessageDialog.Builder mDeviceSettingChangeDialog;

    /**
     * 群名称
     */
    TextView tv_group_name;

    /**
     * 测量个数
     */
    TextView tv_max_count;

    /**
     * 最大/最小/平均/标准值
     */
    TextView tv_max_value, tv_min_value, tv_average_value, tv_standard_value;

    /**
     * 上/下限值
     */
    ShapeTextView tv_up_limit_value;
    ShapeTextView tv_down_limit_value;

    /**
     * 材质
     */
    TextView tv_materials;

    /**
     * 单位
     */
    TextView tv_units;

    /**
     * 探头
     */
    TextView tv_probe;

    /**
     * 当前测量个数
     */
    TextView tv_current_count;
    RecyclerView recycler_view;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        // This view shows the connection state and also acts as the connect button; the reconnect
        // path in showDeviceConnectFailureDialog triggers it with callOnClick.
        mBleConnect = findViewById(R.id.tv_ble_connect);
        recycler_view = findViewById(R.id.recycler_view);
        (mMeasureDataAdapter = new MeasureDataAdapter(getContext())).setOnChildClickListener(R.id.iv_delete, (v, adapter, position) -> {
            // The row position comes from the click; after the user confirms, that one reading is
            // removed and an empty slot is added at the end.
            DialogUtils.showConfirm(getContext(), R.string.tip_delete_item_data, dialog -> deleteMeasureData(position));
        });
        recycler_view.setAdapter(mMeasureDataAdapter);

        tv_group_name = findViewById(R.id.tv_group_name);
        tv_max_count = findViewById(R.id.tv_max_count);
        tv_max_value = findViewById(R.id.tv_max_value);
        tv_min_value = findViewById(R.id.tv_min_value);
        tv_average_value = findViewById(R.id.tv_average_value);
        tv_standard_value = findViewById(R.id.tv_standard_value);

        tv_up_limit_value = findViewById(R.id.tv_up_limit_value);
        tv_down_limit_value = findViewById(R.id.tv_down_limit_value);

        tv_materials = findViewById(R.id.tv_materials);
        tv_units = findViewById(R.id.tv_units);
        tv_probe = findViewById(R.id.tv_probe);
        tv_current_count = findViewById(R.id.tv_current_count);

        // The iv_delete registered here is the fragment's own clear-all control; it is separate
        // from the per-row delete that the adapter binds to the same id.
        setOnClickListener(R.id.layout_limit, R.id.tv_group_create_new, R.id.tv_group_all, R.id.tv_group_share, R.id.iv_delete, R.id.layout_count, R.id.layout_array_name);
        setOnClickListener(tv_group_name, tv_max_count, mBleConnect);
    }

    @Override
    protected void initData() {
        // Also called after a group is created or opened, so it re-reads the open group from the
        // database and redraws every part of the screen. The later connectDevice call returns at
        // once if a device is already connected or none is bound.
        mGroupInfo = DBUtils.getGroupInfoOpen();
        updateGroupName();
        // Passing null only refreshes the probe, material and unit labels; no readings are
        // cleared.
        updateDeviceSetting(null);
        updateDataList();
        updateLimitData();
        // scrollToPosition checks the bounds again when the delayed task runs, so a position of -1
        // from a group with no readings is ignored.
        scrollToPosition(mGroupInfo.getCurrentPosition(), 200);
        connectDevice(true, true);//连接已绑定的设备
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_limit) {
            showLimitDataSettingDialog();
        } else if (id == R.id.layout_array_name || id == R.id.tv_group_name) {
            showInputGroupNameDialog();
        } else if (id == R.id.layout_count || id == R.id.tv_max_count) {
            showInputMaxCountDialog();
        } else if (id == R.id.tv_group_create_new) {
            showCreateNewGroup(true, null);
        } else if (id == R.id.tv_ble_connect) {
            // With no bound device, confirming the dialog moves to the Bluetooth page and starts a
            // scan there instead of trying to connect.
            if (DBUtils.getBindingDevice() == null) {
                new MessageDialog.Builder(getContext())
                        .setMessage(R.string.no_binding_device)
                        .setCancel(R.string.common_cancel)
                        .setConfirm(R.string.scan_device)
                        .setListener(dialog -> {
                            startBleAutoScan();
                        }).show();
            } else {
                if (BleUtils.getInstance().isConnected()) {
                    toast(R.string.ble_has_connect);
                } else {
                    connectDevice(false, true);
                }
            }
        } else if (id == R.id.iv_delete) {
            // Clears every reading in the group after a confirmation, unlike the per-row delete.
            DialogUtils.showConfirm(getContext(), R.string.tip_delete_all_data, dialog -> deleteMeasureData());
        } else if (id == R.id.tv_group_share) {
            shareInfo();
        } else if (id == R.id.tv_group_all) {
            showAllGroup();
        }
    }

    private void scrollToPosition(int index, long delay) {
        // The index is checked against the adapter count when the task runs rather than when it is
        // posted, because the list may change during the delay.
        recycler_view.postDelayed(() -> {
            if (index >= 0 && index < mMeasureDataAdapter.getCount()) {
                recycler_view.smoothScrollToPosition(index);
            }
        }, delay);
    }

    /**
     * 更新分组名
     */
    private void updateGroupName() {
        tv_group_name.setText(mGroupInfo.getGroupName());
    }

    private void updateMaxCount() {
        tv_max_count.setText(String.valueOf(mGroupInfo.getMaxCount()));
    }

    private void updateDataList() {
        if (mGroupInfo == null) {
            return;
        }
        mMeasureDataAdapter.setSimpleInfo(mGroupInfo);
        updateMaxCount();

        // Readings whose result is UNKNOWN are left out of the count, max, min, average and
        // deviation. NaN and infinite values are skipped here too.
        List<MeasureData> list = mGroupInfo.getData();
        // count and validCount grow under the same conditions, so they always end equal; count
        // sets the current position and validCount is the divisor for the average and the
        // deviation.
        int count = 0;
        float total = 0.0f;
        int validCount = 0;
        // max starts at 0 and only a larger valid value replaces it; min is seeded from the first
        // valid reading through the minStatus flag.
        float max = 0.0f;
        int minStatus = 1;
        float min = 0.0f;
        for (MeasureData item : list) {
            int result = item.getResult(mGroupInfo);
            if (Float.isNaN(item.getValue()) || Float.isInfinite(item.getValue())) {
                continue;
            }

            if (result != MeasureResultLimit.UNKNOWN) {
                validCount++;
                if (item.getValue() > max) {
                    max = item.getValue();
                }
                // minStatus becomes 0 after the first valid value, so min is seeded only once;
                // after that only the smaller-than check updates it.
                if (min == 0 && minStatus == 1) {
                    min = item.getValue();
                    minStatus = 0;
                }
                if (item.getValue() < min) {
                    min = item.getValue();
                }
                total += item.getValue();
            }
            if (result != MeasureResultLimit.UNKNOWN) {
                count++;
            }
        }

        // count - 1 is the index of the newest reading, and addMeasureData writes into the slot
        // after it; with no valid readings the position becomes -1.
        mGroupInfo.setCurrentPosition(count - 1);
        tv_current_count.setText(count + "/" + mGroupInfo.getMaxCount());

        // Example: valid values 2.0 and 3.0 give total 5.0, validCount 2 and average 2.5; if the
        // guard below fails, average keeps the raw total, which is 0 when there are no readings.
        float average = total;
        float standard = 0.0f;
        // With no valid readings, or a total that is not positive, the average is not divided and
        // the deviation stays 0.
        if (total > 0 && validCount > 0) {
            average = total / validCount;

            //计算标准差
            for (MeasureData item : list) {
                // Uses the same filter as the first pass, so the deviation covers exactly the
                // readings that made up the average.
                if (item.getResult(mGroupInfo) == MeasureResultLimit.UNKNOWN || Float.isNaN(item.getValue()) || Float.isInfinite(item.getValue())) {
                    continue;
                }
                standard += (item.getValue() - average) * (item.getValue() - average);
            }
            // Divides by validCount, not validCount - 1. For 2.0 and 3.0 around 2.5 the squared
            // gaps sum to 0.5, so the deviation is sqrt(0.25) = 0.5.
            standard = (float) Math.sqrt(standard / validCount);
        }

        int units = mGroupInfo.getUnits();
        // formatValue receives the group's unit code, so all four values are shown in the group's
        // unit.
        tv_max_value.setText(MyUtils.formatValue(units, max));
        tv_min_value.setText(MyUtils.formatValue(units, min));
        tv_average_value.setText(MyUtils.formatValue(units, average));
        tv_standard_value.setText(MyUtils.formatValue(units, standard));
        // The adapter gets the position before the data, so the redrawn list already marks the
        // newest reading.
        mMeasureDataAdapter.setCurrentPosition(mGroupInfo.getCurrentPosition());
        mMeasureDataAdapter.setData(list);

        //更新缓存数据
        mGroupInfo.setMax_value(max);
        mGroupInfo.setMin_value(min);
        mGroupInfo.setAverage_value(average);
        mGroupInfo.setStandard_value(standard);
    }

    private void updateLimitData() {
        int position = mGroupInfo.getCurrentPosition();
        // Turns the -1 position of a group with no readings into 0, so the first slot is read
        // instead of an invalid index.
        if (position <= 0) {
            position = 0;
        }
        // Needs a non-empty data list; deleteMeasureData fills the list to maxCount slots.
        MeasureData data = mGroupInfo.getData().get(position);
        updateLimitData(data.getResult(mGroupInfo));
    }

    /**
     * 更新超出值
     */
    private void updateLimitData(int result) {
        tv_up_limit_value.setText(String.valueOf(mGroupInfo.getOut_up_limit()));
        tv_down_limit_value.setText(String.valueOf(mGroupInfo.getOut_down_limit()));
        // Both highlights are cleared first, so a result inside the limits leaves neither value
        // marked.
        tv_up_limit_value.setSelected(false);
        tv_down_limit_value.setSelected(false);
        // OUT_UP_LIMIT highlights the upper value and OUT_DOWN_LIMIT the lower one. Any other
        // result leaves both unselected.
        switch (result) {
            case MeasureResultLimit.OUT_UP_LIMIT:
                tv_up_limit_value.setSelected(true);
                break;
            case MeasureResultLimit.OUT_DOWN_LIMIT:
                tv_down_limit_value.setSelected(true);
                break;
        }
    }

    /**
     * 新建分组
     */
    private void showCreateNewGroup(boolean cancelable, MeasureData data) {
        // Any create-group dialog already showing is dismissed before the new one replaces it.
        if (mGroupInfoDialog != null && mGroupInfoDialog.isShowing()) {
            mGroupInfoDialog.dismiss();
        }
        mGroupInfoDialog = new GroupInfoDialog.Builder(getContext())
                // 标题可以不用填写
                .setTitle(R.string.group_info)
                .setCancel(null)
                // 点击外部是否可以取消
                .setCancelable(cancelable)
                // 设置对话框监听
                .setListener((dialog, groupName, maxCount) -> {
                    // Saves the outgoing group before mGroupInfo is replaced, so the outgoing
                    // group's latest readings are not lost.
                    DBUtils.saveGroupInfo(mGroupInfo, false);
                    mGroupInfo = MyUtils.createGroupInfo(groupName, maxCount);
                    DBUtils.saveGroupInfo(mGroupInfo);
                    // initData reloads the open group from the database and reconnects if needed,
                    // so the screen shows the new group.
                    initData();
                    // A reading that arrived with settings that did not match the old group is
                    // kept and added as the new group's first entry.
                    if (data != null) {
                        addMeasureData(data);
                    }
                });
        mGroupInfoDialog.show();
    }

    /**
     * 导出文件名输入对话框
     */
    private void shareInfo() {
        new InputDialog.Builder(getContext())
                // 标题可以不用填写
                .setTitle(R.string.export_file_name)
                // 内容可以为空
                .setContent(mGroupInfo.getGroupName())
                // 提示可以不用填写
                .setHint(R.string.input_export_file_name)
                .setInputMaxLength(50)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                // 点击按钮后不关闭对话框
                .setAutoDismiss(false)
                // 设置对话框监听
                .setListener(new InputDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        // Because auto-dismiss is off, confirming an empty name keeps the dialog
                        // open; only a non-empty name moves on to the export-type choice.
                        if (!TextUtils.isEmpty(content)) {
                            dialog.dismiss();
                            showSelectShareType(content);
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 显示选择的导出方式
     */
    private void showSelectShareType(String fileName) {
        new SelectDialog.Builder(getContext())
                //设置dialog标题
                .setTitle(R.string.select_file_export_type)
                //单选还是多选
                .setSingleSelect()
                .setList(R.string.file_type_pdf, R.string.file_type_png, R.string.file_type_csv, R.string.file_type_txt)
                .setListener(new SelectDialog.OnListener<String>() {
                    @Override
                    public void onSelected(BaseDialog dialog, HashMap<Integer, String> data) {
                        // The dialog is single-select, so only the first selected key is read.
                        Iterator<Integer> iterator = data.keySet().iterator();
                        if (iterator.hasNext()) {
                            int key = iterator.next();
                            // Keys follow the list order: 0 PDF and 1 PNG go to exportImage with
                            // true and false, 2 CSV and 3 TXT go to exportText with true and
                            // false.
                            if (key == 0) {
                                FileExportUtils.exportImage(getAttachActivity(), true, fileName, mGroupInfo);
                            } else if (key == 1) {
                                FileExportUtils.exportImage(getAttachActivity(), false, fileName, mGroupInfo);
                            } else if (key == 2) {
                                FileExportUtils.exportText(getAttachActivity(), true, fileName, mGroupInfo);
                            } else if (key == 3) {
                                FileExportUtils.exportText(getAttachActivity(), false, fileName, mGroupInfo);
                            }
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog, HashMap<Integer, String> data) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 所有分组列表
     */
    private void showAllGroup() {
        new SelectDialog.Builder(getContext())
                //设置dialog标题
                .setTitle(R.string.group_all)
                //单选还是多选
                .setSingleSelect()
                .setCancelable(true)
                .setConfirm(R.string.open)
                .setCancel(R.string.common_delete)
                .setList(DBUtils.getGroupInfoList())
                .setListener(new SelectDialog.OnListener<GroupInfo>() {
                    @Override
                    public void onSelected(BaseDialog dialog, HashMap<Integer, GroupInfo> data) {
                        // The confirm button, labelled "open", makes the selected group the open
                        // one.
                        Collection<GroupInfo> collections = data.values();
                        Iterator<GroupInfo> iterator = collections.iterator();
                        while (iterator.hasNext()) {
                            GroupInfo item = iterator.next();
                            if (item == null) {
                                continue;
                            }
                            // Groups are compared by creation time. Choosing the group already
                            // open only shows the toast; otherwise the current group is saved, the
                            // chosen one is saved with true, and initData reloads.
                            if (item.getCrateTime() != mGroupInfo.getCrateTime()) {
                                DBUtils.saveGroupInfo(mGroupInfo, false);
                                DBUtils.saveGroupInfo(item, true);
                                initData();
                            }
                            toast(StringUtils.getString(R.string.car_open_ok, item.toString()));
                            break;
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog, HashMap<Integer, GroupInfo> data) {
                        // The cancel button is labelled "delete", so this handler deletes the
                        // selected group.
                        Collection<GroupInfo> collections = data.values();
                        Iterator<GroupInfo> iterator = collections.iterator();
                        while (iterator.hasNext()) {
                            GroupInfo item = iterator.next();
                            if (item == null) {
                                continue;
                            }
                            // The open group is never deleted here; choosing it only shows a
                            // message.
                            if (item.getCrateTime() != mGroupInfo.getCrateTime()) {
                                DBUtils.deleteGroupInfo(item);
                                toast(StringUtils.getString(R.string.car_delete_ok, item.toString()));
                            } else {
                                toast(R.string.group_delete_no_current);
                            }
                            break;
                        }
                    }
                })
                .show();
    }

    private void deleteMeasureData() {
        deleteMeasureData(-1);
    }

    private void deleteMeasureData(int position) {
        // -1 means clear all: the data list is rebuilt with maxCount empty readings. For example,
        // a maxCount of 5 gives five empty slots.
        if (position == -1) {
            List<MeasureData> list = new ArrayList<>();
            for (int i = 0; i < mGroupInfo.getMaxCount(); i++) {
                MeasureData item = new MeasureData();
                list.add(item);
            }
            mGroupInfo.setData(list);
            // Position 0 is set here, but updateDataList then recomputes the position from the
            // rebuilt list.
            mGroupInfo.setCurrentPosition(0);
            updateDataList();
            updateLimitData(MeasureResultLimit.NORMAL);
            scrollToPosition(0, 0);
        } else {
            // Removing the row and then adding an empty reading at the end keeps the list at
            // maxCount entries and keeps the later readings in order.
            mGroupInfo.getData().remove(position);
            mGroupInfo.getData().add(new MeasureData());
            updateDataList();
            toast(StringUtils.getString(R.string.car_delete_ok, ""));
        }
        // Both branches persist the group after the change.
        DBUtils.saveGroupInfo(mGroupInfo);
    }

    private void showInputGroupNameDialog() {
        new InputDialog.Builder(getContext())
                // 标题可以不用填写
                .setTitle(R.string.group_name_edit)
                // 内容可以为空
                .setContent(mGroupInfo.getGroupName())
                // 提示可以不用填写
                .setHint(R.string.input_group_name)
                .setInputMaxLength(20)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                // 点击按钮后不关闭对话框
                .setAutoDismiss(false)
                // 设置对话框监听
                .setListener(new InputDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        // An empty name keeps the dialog open; a non-empty name is shown and saved
                        // at once.
                        if (!TextUtils.isEmpty(content)) {
                            dialog.dismiss();
                            mGroupInfo.setGroupName(content);
                            updateGroupName();
                            DBUtils.saveGroupInfo(mGroupInfo);
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showInputMaxCountDialog() {
        new InputDialog.Builder(getContext())
                // 标题可以不用填写
                .setTitle(R.string.count_edit)
                // 内容可以为空
                .setContent(String.valueOf(mGroupInfo.getMaxCount()))
                // 提示可以不用填写
                .setHint(R.string.input_count)
                .setInputRegex("[1-9]\\d*")
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setInputMaxLength(3)
                // 点击按钮后不关闭对话框
                .setAutoDismiss(false)
                // 设置对话框监听
                .setListener(new InputDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        if (!TextUtils.isEmpty(content)) {
                            dialog.dismiss();
                            // The pattern [1-9]\d* and the three-character cap limit input to 1 to
                            // 999. A count change takes effect only after a second confirmation,
                            // because it clears all readings.
                            Integer maxCount = Integer.valueOf(content);
                            DialogUtils.showConfirm(getContext(), R.string.tip_count_edit, dialog1 -> {
                                // The count is set before the clear, so the rebuilt list gets the
                                // new number of slots.
                                mGroupInfo.setMaxCount(maxCount);
                                deleteMeasureData();
                            });
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 测量限制设置对话框
     */
    private void showLimitDataSettingDialog() {
        new LimitSettingDialog.Builder(getContext())
                // 设置初始值
                .setData(mGroupInfo)
                .setListener((dialog, item) -> {
                    // The dialog hands back a group object that replaces mGroupInfo. Statistics
                    // and the limit highlight are recomputed from it before it is saved.
                    mGroupInfo = item;
                    updateDataList();
                    updateLimitData();
                    DBUtils.saveGroupInfo(mGroupInfo);
                })
                .show();
    }

    private void updateBleConnectStatus() {
        // Three states: not connected; connected with a probe; connected but without a probe.
        int statusId = BleUtils.getInstance().isConnected() ? (BleUtils.getInstance().isProbe() ? R.string.connected : R.string.no_probe) : R.string.unconnected;
        mBleConnect.setText(statusId);
    }

    private void connectDevice(boolean isAuto, boolean showLoading) {
        final DeviceInfo bindingDevice = DBUtils.getBindingDevice();
        // With no bound device or an existing connection, only a log entry is written.
        if (bindingDevice == null || BleUtils.getInstance().isConnected()) {
            LogUtils.e("自动连接", "已连接或未绑定设备", bindingDevice);
        } else {
            // Each check runs only if the previous one passed: permission, then location service,
            // then Bluetooth enabled. A refusal at any step ends the attempt quietly.
            checkPermission(granted -> {
                if (granted) {
                    checkLocationService(locationEnabled -> {
                        if (locationEnabled) {
                            checkBleEnabled(bleEnabled -> {
                                if (bleEnabled) {
                                    // Scans with the 5000 argument. onScan connects when the bound
                                    // address appears, and onEnd reports a failure when it never
                                    // appears.
                                    BleUtils.getInstance().startScan(5000, new OnScanListener() {
                                        @Override
                                        public void onStart() {
                                            if(showLoading){
                                                HomeFragment.this.showDialog(R.string.ble_connecting);
                                            }
                                        }

                                        @Override
                                        public void onScan(DeviceInfo device) {
                                            // Devices are matched by MAC address; the connect call
                                            // waits 2000 before it runs on the matched bound
                                            // device.
                                            if (device.getMac().equals(bindingDevice.getMac())) {
                                                postDelayed(() -> {
                                                    BleUtils.getInstance().connect(bindingDevice, new OnConnectListener() {
                                                        @Override
                                                        public void onSuccess() {
                                                            hideDialog();
                                                        }

                                                        @Override
                                                        public void onFailure() {
                                                            hideDialog();
                                                            //显示重连
                                                            showDeviceConnectFailureDialog();
                                                        }

                                                        @Override
                                                        public void onStart() {

                                                        }
                                                    });
                                                }, 2000);
                                            }
                                        }

                                        @Override
                                        public void onEnd(List<DeviceInfo> list) {
                                            // The scan result list is searched for the bound
                                            // address; if it is absent, the loading dialog is
                                            // closed and the reconnect prompt is shown.
                                            boolean match = false;
                                            if (list != null) {
                                                for (DeviceInfo item : list) {
                                                    if (item.getMac().equals(bindingDevice.getMac())) {
                                                        match = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!match) {
                                                hideDialog();
                                                //显示重连
                                                showDeviceConnectFailureDialog();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    final void showDeviceConnectFailureDialog() {
        // The prompt appears only while this fragment is resumed, so a failure in the background
        // shows nothing.
        if (isResumed()) {
            //询问是否重新连接
            new MessageDialog.Builder(getContext())
                    .setMessage(R.string.ble_connect_failure)
                    .setCancel(R.string.reconnect)
                    .setConfirm(R.string.rescan)
                    .setCancelable(true)
                    .setListener(new MessageDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // Index 1 of the host activity is cast to BleFragment; the dialog's
                            // confirm button, labelled "rescan", switches to it and starts
                            // scanning there.
                            HomeActivity attachActivity = getAttachActivity();
                            if (attachActivity == null) {
                                return;
                            }
                            attachActivity.switchFragment(1);
                            BleFragment fragment = (BleFragment) attachActivity.getFragment(1);
                            if (fragment != null) {
                                fragment.clickStart();//开始扫描
                            }
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            // The cancel button, labelled "reconnect", goes through the connect
                            // button's click path, which calls connectDevice again.
                            mBleConnect.callOnClick();//重连
                        }
                    })
                    .show();
        }
    }

    private void startBleAutoScan() {
        HomeActivity attachActivity = getAttachActivity();
        if (attachActivity == null) {
            return;
        }
        // Switches to the Bluetooth page at index 1 and presses its start button, so scanning
        // begins without another tap.
        attachActivity.switchFragment(1);
        BleFragment fragment = (BleFragment) attachActivity.getFragment(1);
        if (fragment != null) {
            fragment.btn_start.callOnClick();//开始扫描
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBleConnectStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // DEVICE_INFO and BLE_CONNECT_CHANGE are connection status changes, DEVICE_SETTING carries
        // device settings, and MEASURE_DATA carries a reading.
        switch (event.type) {
            // 蓝牙连接状态变化
            case EventType.DEVICE_INFO:
            case EventType.BLE_CONNECT_CHANGE: {
                updateBleConnectStatus();
                break;
            }
            // 设备设置变化
            case EventType.DEVICE_SETTING: {
                // The event data is expected to be a DeviceInfo; a null device or a missing group
                // ends handling.
                DeviceInfo deviceInfo = (DeviceInfo) event.data;
                if (deviceInfo == null || mGroupInfo == null) {
                    return;
                }
                // When the fragment is not resumed, HomeActivity is started with this fragment's
                // class so the settings change comes to the front.
                if (!isResumed()) {
                    HomeActivity.start(Utils.getApp(), HomeFragment.class);
                }
                // If checkGroupInfoSetting passes for the group, the device settings are applied
                // without asking; this clears the group's readings.
                if (MyUtils.checkGroupInfoSetting(mGroupInfo)) {
                    updateDeviceSetting(deviceInfo);
                } else if (!MyUtils.checkDeviceInfoSetting(deviceInfo, mGroupInfo, false)) {
                    // Reached when the device settings do not match the group: any earlier prompt
                    // is dismissed before the new one is shown.
                    if (mDeviceSettingChangeDialog != null && mDeviceSettingChangeDialog.isShowing()) {
                        mDeviceSettingChangeDialog.dismiss();
                    }
                    mDeviceSettingChangeDialog = new MessageDialog.Builder(getContext())
                            .setMessage(R.string.device_setting_change_tip)
                            .setCancel(R.string.common_cancel)
                            .setCenter(R.string.common_no_save)
                            .setConfirm(R.string.common_save)
                            .setListener(new MessageDialog.OnListener() {

                                @Override
                                public void onCancel(BaseDialog dialog) {

                                }

                                @Override
                                public void onCenter(BaseDialog dialog) {
                                    // "Don't save" applies the new settings to the current group,
                                    // which clears its readings.
                                    updateDeviceSetting((DeviceInfo) event.data);
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    // "Save" opens a create-group dialog that cannot be cancelled,
                                    // so the new settings go into a new group.
                                    showCreateNewGroup(false, null);
                                }
                            });
                    mDeviceSettingChangeDialog.show();
                }
                break;
            }
            // 测量数据
            case EventType.MEASURE_DATA: {
                // Readings that arrive while the fragment is not resumed are dropped.
                if (!isResumed()) {
                    return;
                }
                MeasureData data = (MeasureData) event.data;
                LogUtils.e("onMessageEvent", "收到测量数据", data);
                // A reading is added only when the bound device's settings match the group.
                if (MyUtils.checkDeviceInfoSetting(DBUtils.getBindingDevice(), mGroupInfo, true)) {
                    addMeasureData(data);
                } else {
                    // If the settings prompt is showing, the reading is dropped rather than
                    // opening a second prompt.
                    if (mDeviceSettingChangeDialog != null && mDeviceSettingChangeDialog.isShowing()) {
                        return;
                    }
                    // Otherwise a new group must be created before the reading is stored;
                    // showCreateNewGroup adds the reading once that group exists.
                    showCreateNewGroup(false, data);
                }
                break;
            }
        }
    }

    private void updateDeviceSetting(DeviceInfo deviceInfo) {
        if (deviceInfo != null && mGroupInfo != null) {
            // The old readings are cleared before the new material, units, sound speed and PN are
            // copied, because those readings do not match the new settings.
            deleteMeasureData();
            mGroupInfo.setMaterials(deviceInfo.getMaterials());
            mGroupInfo.setUnits(deviceInfo.getUnits());
            mGroupInfo.setSoundSpeed(deviceInfo.getSoundSpeed());
            mGroupInfo.setPN(deviceInfo.getPN());
            DBUtils.saveGroupInfo(mGroupInfo);
        }
        // The three labels are refreshed in every case, including the null call from initData.
        tv_probe.setText(MyUtils.getProbeText(mGroupInfo));
        tv_materials.setText(MyUtils.getMaterialsText(mGroupInfo));
        tv_units.setText(MyUtils.getUnitsText(mGroupInfo));
    }

    private void addMeasureData(MeasureData data) {
        // The limit highlight is set from the incoming reading before it is stored.
        updateLimitData(data.getResult(mGroupInfo));
        // When the list is full, the oldest reading is dropped and the new one is added at the
        // end. For example, with maxCount 5 and position 4, index 0 is removed; with position 2
        // the reading goes into slot 3.
        if (mGroupInfo.getCurrentPosition() >= mGroupInfo.getMaxCount() - 1) {
            mGroupInfo.getData().remove(0);
            mGroupInfo.getData().add(data);
        } else {
            int index = mGroupInfo.getCurrentPosition() + 1;
            mGroupInfo.getData().set(index, data);
        }
        // updateDataList moves the current position to the new reading, so the scroll and save
        // that follow use it.
        updateDataList();
        scrollToPosition(mGroupInfo.getCurrentPosition(), 0);
        DBUtils.saveGroupInfo(mGroupInfo);
        // The result is computed against the group as it stands after the update.
        int result = data.getResult(mGroupInfo);
        // Sound and vibration fire for any result other than NORMAL.
        MyUtils.showSoundVibrate(result != MeasureResultLimit.NORMAL);
    }

    /**
     * Returns the opposite of the base class setting.
     */
    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
