/*
 * Robolectric tests that seed the open measurement group through DBUtils, launch HomeActivity and
 * drive its first fragment by clicking views and the buttons of whatever dialog ShadowDialog
 * reports as latest. Each UI action is followed by idling the main looper, so posted work has run
 * before the assertions read TextViews, RecyclerView rows, toasts and the group stored in DBUtils.
 * start must run before any helper that reads mView.
 */
package com.pridalin.thickness.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.pridalin.thickness.R;
import com.pridalin.thickness.db.DBUtils;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.db.dao.GroupInfo.MeasureData;
import com.pridalin.thickness.ui.activity.HomeActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The h2000dp qualifier gives a very tall screen, so RecyclerView binds every row the tests read;
 * findViewHolderForAdapterPosition returns null for a position with no laid-out holder, which
 * would make row() throw NullPointerException.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeFragmentJobsTest {

    /**
     * Root view of fragment 0, set by start(); tap, txt and cell throw NullPointerException if
     * they are called before it.
     */
    private View mView;

    // SPUtils 缓存上一个测试的 SharedPreferences，清掉后下一个测试重新建预置分组
    @After
    public void clearPrefs() {
        SPUtils.getInstance().clear();
    }

    // 把读数存入打开的分组，再启动 HomeActivity
    private void start(float... v) {
        // Readings go into existing slots with set(), so the stored list keeps its length, and
        // passing more values than slots throws IndexOutOfBoundsException. Saving happens before
        // the activity is built so the fragment loads the seeded values.
        GroupInfo g = open();
        for (int i = 0; i < v.length; i++) {
            g.getData().set(i, new MeasureData((byte) 0, v[i]));
        }
        DBUtils.saveGroupInfo(g);
        mView = Robolectric.buildActivity(HomeActivity.class).setup().get().getFragment(0).getView();
        idle();
    }

    private static GroupInfo open() {
        return DBUtils.getGroupInfoOpen();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now without moving the clock, so delayed posts
        // stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        mView.findViewById(id).performClick();
        idle();
    }

    private static Dialog dlg() {
        // Each helper re-reads this, so once a follow-up dialog opens, later button presses go to
        // it rather than to the earlier one.
        return ShadowDialog.getLatestDialog();
    }

    private static void btn(int id) {
        dlg().findViewById(id).performClick();
        idle();
    }

    private static EditText et(int id) {
        return dlg().findViewById(id);
    }

    private static void put(int id, String s) {
        et(id).setText(s);
    }

    private String txt(int... ids) {
        // Puts a space before each text and strips the first one, e.g. texts "Group1", "50" and
        // "2/50" give "Group1 50 2/50"; at least one id is needed, since substring(1) on an empty
        // builder throws.
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(' ').append(((TextView) mView.findViewById(id)).getText());
        }
        return sb.substring(1);
    }

    private static void toast(int id) {
        assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
    }

    private static View row(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private String cell(int i, int id) {
        return ((TextView) row(mView.findViewById(R.id.recycler_view), i).findViewById(id)).getText().toString();
    }

    private static boolean blank(GroupInfo g, int size) {
        // The size check stops an empty list from passing, because allMatch is true on an empty
        // stream.
        return g.getData().size() == size && g.getData().stream().allMatch(MeasureData::isBlank);
    }

    private void newGroup() {
        // idleFor advances the main-looper clock by 10 ms and runs whatever falls due, which
        // idle() alone does not do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        tap(R.id.tv_group_create_new);
        btn(R.id.tv_ui_confirm);
    }

    private void pick(int i) {
        row(dlg().findViewById(R.id.rv_select_list), i).performClick();
        idle();
    }

    // 在光标处输入一个字符，如同用户打字
    private static String type(String text, int at) {
        // Simulates one keystroke so the input filters on the upper-limit field act on it; when
        // the filter refuses the "9", the returned text equals the input.
        EditText e = et(R.id.edit_out_up_limit);
        e.setText(text);
        e.setSelection(at);
        e.getText().insert(at, "9");
        return e.getText().toString();
    }

    @Test
    public void homeShowsOpenGroup() {
        GroupInfo g = open();
        g.setOut_up_limit(3);
        DBUtils.saveGroupInfo(g);
        // With readings 2 and 4: max 4.00, min 2.00, mean 3.00 and deviation 1.00, which is
        // sqrt(((2-3)^2 + (4-3)^2) / 2), the population form; the sample form would give 1.41.
        start(2, 4);
        assertEquals("Group1 50 2/50", txt(R.id.tv_group_name, R.id.tv_max_count, R.id.tv_current_count));
        assertEquals("4.00 2.00 3.00 1.00", txt(R.id.tv_max_value, R.id.tv_min_value, R.id.tv_average_value, R.id.tv_standard_value));
        assertEquals("3.0 0.0 PN 0 #0 mm", txt(R.id.tv_up_limit_value, R.id.tv_down_limit_value, R.id.tv_probe, R.id.tv_materials, R.id.tv_units));
        assertTrue(mView.findViewById(R.id.tv_up_limit_value).isSelected());
        assertFalse(mView.findViewById(R.id.tv_down_limit_value).isSelected());
        assertEquals(50, ((RecyclerView) mView.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Row 1 holds 4, above the upper limit of 3, so it is High; row 0 holds 2, inside 0..3, so
        // it is OK; row 2 has no reading and shows --.
        assertEquals("2 4.00 High", cell(1, R.id.tv_position) + " " + cell(1, R.id.tv_measure_value) + " " + cell(1, R.id.tv_measure_result));
        assertEquals("OK --", cell(0, R.id.tv_measure_result) + " " + cell(2, R.id.tv_measure_result));
        assertTrue(row(mView.findViewById(R.id.recycler_view), 1).isSelected());
    }

    @Test
    public void renameRefusesEmptyName() {
        start();
        tap(R.id.tv_group_name);
        Dialog d = dlg();
        // The empty name leaves the dialog open; d is kept so the same dialog can be checked after
        // each confirm.
        put(R.id.et_input_message, "");
        btn(R.id.tv_ui_confirm);
        assertTrue(d.isShowing());
        put(R.id.et_input_message, "Pipe A");
        btn(R.id.tv_ui_confirm);
        assertFalse(d.isShowing());
        assertEquals("Pipe A", txt(R.id.tv_group_name));
        assertEquals("Pipe A", open().getGroupName());
    }

    @Test
    public void maxCountClearsReadingsAndResizesList() {
        start(2, 4);
        tap(R.id.tv_max_count);
        Dialog d = dlg();
        // "0" is removed and "1234" is cut to "123", so the field takes at most three digits and
        // no lone zero.
        put(R.id.et_input_message, "0");
        assertEquals("", et(R.id.et_input_message).getText().toString());
        put(R.id.et_input_message, "1234");
        assertEquals("123", et(R.id.et_input_message).getText().toString());
        put(R.id.et_input_message, "5");
        btn(R.id.tv_ui_confirm);
        assertFalse(d.isShowing());
        // The first confirm closes the count dialog but still shows 2/50; the second confirm acts
        // on the dialog opened after it, and only then are the readings cleared and the list
        // resized to 5.
        assertEquals("2/50", txt(R.id.tv_current_count));
        btn(R.id.tv_ui_confirm);
        assertEquals("5 0/5", txt(R.id.tv_max_count, R.id.tv_current_count));
        assertEquals(5, ((RecyclerView) mView.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        GroupInfo g = open();
        assertEquals(5, g.getMaxCount());
        assertTrue(blank(g, 5));
    }

    @Test
    public void limitsRefuseUpperNotAboveLowerAndReset() {
        start(3, 12);
        tap(R.id.layout_limit);
        Dialog d = dlg();
        // Each call inserts a 9: at the end of "12345", after the decimal digit of "12.3" and
        // before the point of "12345.6"; none is accepted, so the field holds at most five integer
        // digits and one decimal digit.
        assertEquals("12345 12.3 12345.6", type("12345", 5) + " " + type("12.3", 4) + " " + type("12345.6", 5));
        // 删掉小数点、代码设入过长的文字：从末尾删
        type("12345.6", 5);
        // Removing the point of "12345.6" would leave "123456", and the down field is set to
        // "1234567"; both are expected to end as "12345".
        et(R.id.edit_out_up_limit).getText().delete(5, 6);
        put(R.id.edit_out_down_limit, "1234567");
        assertEquals("12345 12345", et(R.id.edit_out_up_limit).getText() + " " + et(R.id.edit_out_down_limit).getText());
        // An upper limit of 5 equal to the lower limit of 5 is refused with a toast, and nothing
        // is stored, so the upper limit keeps its 1000 default.
        put(R.id.edit_out_up_limit, "5");
        put(R.id.edit_out_down_limit, "5");
        btn(R.id.tv_ui_confirm);
        assertTrue(d.isShowing());
        toast(R.string.input_limit_error);
        assertEquals(1000f, open().getOut_up_limit(), 0);
        put(R.id.edit_out_up_limit, "10");
        btn(R.id.tv_ui_confirm);
        assertFalse(d.isShowing());
        assertEquals("10.0 5.0", txt(R.id.tv_up_limit_value, R.id.tv_down_limit_value));
        assertTrue(mView.findViewById(R.id.tv_up_limit_value).isSelected());
        // Readings 3 and 12 against limits 5..10 give Low and High.
        assertEquals("Low High", cell(0, R.id.tv_measure_result) + " " + cell(1, R.id.tv_measure_result));
        assertEquals("10.0/5.0", open().getOut_up_limit() + "/" + open().getOut_down_limit());
        tap(R.id.layout_limit);
        // The reset switch followed by confirm stores 1000 and 0 and clears the selected state of
        // the upper-limit view.
        btn(R.id.switch_reset_default);
        btn(R.id.tv_ui_confirm);
        assertEquals("1000.0 0.0", txt(R.id.tv_up_limit_value, R.id.tv_down_limit_value));
        assertFalse(mView.findViewById(R.id.tv_up_limit_value).isSelected());
        assertEquals("1000.0/0.0", open().getOut_up_limit() + "/" + open().getOut_down_limit());
    }

    @Test
    public void newGroupRefusesEmptyAndOpensNew() {
        start(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        tap(R.id.tv_group_create_new);
        Dialog d = dlg();
        // With one group stored, the dialog offers Group2 and 50 as defaults.
        assertEquals("Group2 50", et(R.id.edit_name).getText() + " " + et(R.id.edit_count).getText());
        put(R.id.edit_name, "");
        btn(R.id.tv_ui_confirm);
        toast(R.string.input_group_name);
        put(R.id.edit_name, "Group2");
        put(R.id.edit_count, "0");
        btn(R.id.tv_ui_confirm);
        toast(R.string.input_count);
        assertTrue(d.isShowing());
        // A count of 0 and an empty count are each refused with the same toast, and no group is
        // created.
        assertEquals(1, DBUtils.getGroupInfoList().size());
        put(R.id.edit_count, "");
        btn(R.id.tv_ui_confirm);
        toast(R.string.input_count);
        assertTrue(d.isShowing());
        put(R.id.edit_count, "50");
        btn(R.id.tv_ui_confirm);
        assertFalse(d.isShowing());
        assertEquals("Group2 0/50", txt(R.id.tv_group_name, R.id.tv_current_count));
        List<GroupInfo> l = DBUtils.getGroupInfoList();
        assertEquals(2, l.size());
        // Creating a group closes the old one, which keeps its reading of 2, and opens a blank
        // Group2 with 50 slots; the next default name becomes Group3.
        assertFalse(l.get(0).getIsOpen());
        assertEquals(2f, l.get(0).getData().get(0).getValue(), 0);
        assertEquals("Group2", open().getGroupName());
        assertTrue(blank(open(), 50));
        tap(R.id.tv_group_create_new);
        assertEquals("Group3", et(R.id.edit_name).getText().toString());
    }

    @Test
    public void allGroupsOpenAndDeleteButNotOpenOne() {
        start();
        newGroup();
        tap(R.id.tv_group_all);
        // After newGroup, Group2 is open; row 0 is Group1, and confirm opens it.
        pick(0);
        btn(R.id.tv_ui_confirm);
        assertEquals("Group1", txt(R.id.tv_group_name));
        assertEquals("Group1", open().getGroupName());
        tap(R.id.tv_group_all);
        pick(0);
        // In this list dialog the cancel button deletes the picked row: deleting the open Group1
        // is refused with a toast, while row 1, Group2, is removed.
        btn(R.id.tv_ui_cancel);
        toast(R.string.group_delete_no_current);
        assertEquals(2, DBUtils.getGroupInfoList().size());
        tap(R.id.tv_group_all);
        pick(1);
        btn(R.id.tv_ui_cancel);
        List<GroupInfo> l = DBUtils.getGroupInfoList();
        assertEquals(1, l.size());
        assertEquals("Group1", l.get(0).getGroupName());
    }

    @Test
    public void deleteOneReadingThenAll() {
        start(1, 2, 3);
        row(mView.findViewById(R.id.recycler_view), 1).findViewById(R.id.iv_delete).performClick();
        idle();
        btn(R.id.tv_ui_confirm);
        // Deleting row 1 (value 2) moves 3 up to slot 1 and leaves slot 2 blank, and the list
        // keeps all 50 slots.
        assertEquals("2/50 1.00 3.00", txt(R.id.tv_current_count) + " " + cell(0, R.id.tv_measure_value) + " " + cell(1, R.id.tv_measure_value));
        List<MeasureData> l = open().getData();
        assertEquals("1.0 3.0 true 50", l.get(0).getValue() + " " + l.get(1).getValue() + " " + l.get(2).isBlank() + " " + l.size());
        // The fragment's own delete icon asks to clear every reading: cancel keeps both readings,
        // confirm blanks all 50.
        tap(R.id.iv_delete);
        btn(R.id.tv_ui_cancel);
        assertEquals(2, open().getData().stream().filter(m -> !m.isBlank()).count());
        tap(R.id.iv_delete);
        btn(R.id.tv_ui_confirm);
        assertEquals("0/50", txt(R.id.tv_current_count));
        assertTrue(blank(open(), 50));
    }
}
