/*
 * Checks the storage layer through DBUtils and MyUtils under Robolectric. It covers the preset
 * group and group name counter, field-for-field read-back of groups and devices, device binding,
 * the limit rules for a reading's result, and the statistics the Home screen computes.
 * assertFields compares every declared field by its String.valueOf text, so lists and nested
 * objects compare through their toString.
 */
package com.pridalin.thickness.db;

import static com.pridalin.thickness.app.AppConstant.MeasureResultLimit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.pridalin.thickness.R;
import com.pridalin.thickness.app.AppConstant.Config;
import com.pridalin.thickness.db.dao.DeviceInfo;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.db.dao.GroupInfo.MeasureData;
import com.pridalin.thickness.other.MyUtils;
import com.pridalin.thickness.ui.activity.HomeActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static MeasureData m(float v) {
        // Every test reading uses the same first argument, 1; the tests vary only the value.
        return new MeasureData((byte) 1, v);
    }

    private static void assertFields(Object a, Object b) throws Exception {
        for (Field f : a.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            // The field name is the failure message, so a mismatch names the field that did not
            // read back.
            assertEquals(f.getName(), String.valueOf(f.get(a)), String.valueOf(f.get(b)));
        }
    }

    // utilcodex keeps SPUtils in a static map across Robolectric tests: drop it, so the next start is a first start
    @After
    public void clearPrefs() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SPUtils.class, "SP_UTILS_MAP")).clear();
    }

    @Test
    public void firstStartPresetAndNameCounter() {
        DBUtils.initPresetData();
        assertEquals(1, DBUtils.getGroupInfoList().size());
        GroupInfo g = DBUtils.getGroupInfoOpen();
        assertEquals("Group1", g.toString());
        assertEquals(Config.DEFAULT_SIMPLE_MAX_COUNT, g.getData().size());
        assertEquals(Config.DEFAULT_SIMPLE_MAX_COUNT, g.getMaxCount());
        assertEquals(Config.DEFAULT_OUT_UP_LIMIT, g.getOut_up_limit(), 0);
        assertEquals(Config.DEFAULT_OUT_DOWN_LIMIT, g.getOut_down_limit(), 0);
        assertTrue(MyUtils.checkGroupInfoSetting(g));
        // getNewGroupName(false) only peeks, so two calls both give Group2. updateGroupNameIndex
        // moves the counter; then getNewGroupName(true) returns Group3 and moves it too, so the
        // next peek gives Group4.
        assertEquals("Group2", MyUtils.getNewGroupName(false));
        assertEquals("Group2", MyUtils.getNewGroupName(false));
        MyUtils.updateGroupNameIndex();
        assertEquals("Group3", MyUtils.getNewGroupName(true));
        assertEquals("Group4", MyUtils.getNewGroupName(false));
    }

    @Test
    public void groupReadBackEqualAndOpenSwitches() throws Exception {
        GroupInfo preset = DBUtils.getGroupInfoOpen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        GroupInfo g = MyUtils.createGroupInfo("A", 4);
        g.setData(Arrays.asList(m(2.35f), new MeasureData(), new MeasureData((byte) -3, 0.1f), new MeasureData()));
        int k = 0;
        // In declaration order, each int field gets the next integer and each float the next
        // integer plus 0.25; for example, an int, a float and an int become 1, 2.25 and 3. Two
        // fields stored in each other's column would then not compare equal.
        for (Field f : GroupInfo.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType() == int.class) f.setInt(g, ++k);
            if (f.getType() == float.class) f.setFloat(g, ++k + .25f);
        }
        // The one-argument save is expected to make this group the open one, which the next line
        // reads back.
        DBUtils.saveGroupInfo(g);
        assertFields(g, DBUtils.getGroupInfoOpen());
        // The arbitrary values set by the loop are expected to fail the settings check that the
        // preset passes.
        assertFalse(MyUtils.checkGroupInfoSetting(g));
        DBUtils.saveGroupInfo(g, false);
        // Reopening the preset by flag switches the open group back; two groups then exist, the
        // preset and A.
        DBUtils.saveGroupInfo(preset, true);
        assertEquals(preset.getId(), DBUtils.getGroupInfoOpen().getId());
        assertEquals(2, DBUtils.getGroupInfoList().size());
    }

    @Test
    public void bindRebindRestoreUnbind() throws Exception {
        // Saving null leaves no bound device.
        DBUtils.saveDevice(null);
        assertNull(DBUtils.getBindingDevice());
        DBUtils.saveDevice(new DeviceInfo(null, "A", "AA", "-50", true, 7, 2, 1, 5900));
        DeviceInfo old = DBUtils.getBindingDevice();
        GroupInfo g = MyUtils.createGroupInfo("x", 1);
        // A new group takes PN, materials, units and sound speed from the bound device: 7, 2, 1
        // and 5900.
        assertEquals("7 2 1 5900", g.getPN() + " " + g.getMaterials() + " " + g.getUnits() + " " + g.getSoundSpeed());
        assertTrue(MyUtils.checkDeviceInfoSetting(old, g, false));
        DeviceInfo b = new DeviceInfo(null, "B", "BB", "-60", false, 0, 0, 0, 0);
        // B differs from the group's settings, so the check fails; a null device fails too.
        assertFalse(MyUtils.checkDeviceInfoSetting(b, g, true));
        assertFalse(MyUtils.checkDeviceInfoSetting(null, g, false));
        DBUtils.deleteBindingDevice();
        b.setIsBinding(true);
        DBUtils.saveDevice(b);
        assertEquals("BB", DBUtils.getBindingDevice().getMac());
        DBUtils.deleteBindingDevice();
        DBUtils.saveDevice(old);
        // Saving the earlier device again restores it field for field.
        assertFields(old, DBUtils.getBindingDevice());
        DBUtils.deleteDevice(old);
        assertNull(DBUtils.getBindingDevice());
        DBUtils.saveDevice(b);
        DBUtils.deleteBindingDevice();
        DBUtils.saveDevice(null);
        // Deleting the binding and then saving null both leave no bound device.
        assertNull(DBUtils.getBindingDevice());
    }

    @Test
    public void resultAtAndBeyondLimits() {
        GroupInfo g = new GroupInfo();
        g.setOut_up_limit(10f);
        g.setOut_down_limit(2f);
        // Limits are inclusive: exactly 10 and exactly 2 are NORMAL, 10.01 is OUT_UP_LIMIT and
        // 1.99 is OUT_DOWN_LIMIT; a blank reading is UNKNOWN.
        assertEquals(NORMAL, m(10f).getResult(g));
        assertEquals(OUT_UP_LIMIT, m(10.01f).getResult(g));
        assertEquals(NORMAL, m(2f).getResult(g));
        assertEquals(OUT_DOWN_LIMIT, m(1.99f).getResult(g));
        assertEquals(UNKNOWN, new MeasureData().getResult(g));
    }

    @Test
    public void homeShowsAndKeepsStatistics() {
        GroupInfo g = DBUtils.getGroupInfoOpen();
        g.getData().set(0, m(2f));
        g.getData().set(1, m(4f));
        DBUtils.saveGroupInfo(g);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = activity.getFragment(0);
        // From readings 2 and 4 the mean is 3. The deviation shown is 1, the square root of
        // ((2-3)^2 + (4-3)^2) / 2, which divides by the count rather than the count minus one.
        assertEquals("3.00", ((TextView) home.getView().findViewById(R.id.tv_average_value)).getText().toString());
        assertEquals("1.00", ((TextView) home.getView().findViewById(R.id.tv_standard_value)).getText().toString());
        // The fragment's own group, read by reflection, must also hold the computed values, not
        // only the text views.
        GroupInfo kept = ReflectionHelpers.getField(home, "mGroupInfo");
        assertEquals(3f, kept.getAverage_value(), 1e-6);
        assertEquals(1f, kept.getStandard_value(), 1e-6);
    }
}
