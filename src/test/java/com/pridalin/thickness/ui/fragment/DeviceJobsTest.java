/*
 * Runs the app's Bluetooth jobs against Robolectric's Bluetooth shadows. setUp switches the
 * adapter and location on, offers two scan results, and installs a GATT interceptor that gives the
 * gauge its characteristics whenever the app connects. Helpers script the device side: send()
 * feeds a notification through the app's GATT callback, written() checks the app's latest write,
 * and f() appends the CRC a frame needs. Tests cover scanning, binding, failed connects,
 * unbinding, settings and measurement frames, split replies, reconnects and BleService. SPUtils
 * and the BleUtils singleton are reset after each test.
 */
package com.pridalin.thickness.ui.fragment;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.*;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.clj.fastble.BleManager;
import com.pridalin.thickness.R;
import com.pridalin.thickness.db.DBUtils;
import com.pridalin.thickness.db.dao.DeviceInfo;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.other.BleService;
import com.pridalin.thickness.other.BleUtils;
import com.pridalin.thickness.other.CRC16Util;
import com.pridalin.thickness.ui.activity.HomeActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * KEY and SET are frames the app is expected to write; REPLY and MEAS are frame bodies that
     * tests pass through f(), MEAS after extending it.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01", KEY = "AB2005001200946B", SET = "AB202100040090FB",
            REPLY = "AB200500120000000000000000000000" + "40E20100", MEAS = "AB44000000000000";
    /**
     * JUnit creates a new instance for each test, so each test gets the application of its own
     * Robolectric environment.
     */
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<HomeActivity> ac;
    HomeActivity act;
    BluetoothDevice dev;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic nc, wc;
    /**
     * When true, the interceptor offers one characteristic under 16-bit UUIDs that both notifies
     * and takes writes; otherwise notify and write are separate characteristics with 128-bit
     * UUIDs.
     */
    boolean set2;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT,
                READ_MEDIA_IMAGES, READ_MEDIA_VIDEO);
        BluetoothAdapter ad = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(ad).setState(BluetoothAdapter.STATE_ON);
        shadowOf(ad).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        dev = device(ad, MAC, "LS1234");
        device(ad, "AA:BB:CC:DD:EE:02", "XY99");
        // Runs on each GATT connect by the app: it records the BluetoothGatt, makes the service
        // discoverable and allows notifications on nc.
        shadowOf(dev).setGattConnectionInterceptor(g -> {
            gatt = g;
            BluetoothGattService s = new BluetoothGattService(u(set2 ? "fff0" : "6e400001"), 0);
            // Property 16 is PROPERTY_NOTIFY, 8 is PROPERTY_WRITE and 24 is both.
            s.addCharacteristic(nc = new BluetoothGattCharacteristic(u(set2 ? "fff1" : "6e400003"), set2 ? 24 : 16, 0));
            s.addCharacteristic(wc = set2 ? nc : new BluetoothGattCharacteristic(u("6e400002"), 8, 0));
            shadowOf(g).addDiscoverableService(s);
            shadowOf(g).allowCharacteristicNotification(nc);
        });
        ac = Robolectric.buildActivity(HomeActivity.class).setup();
        act = ac.get();
        idle(0);
    }

    @After
    public void tearDown() throws Exception {
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().cancelScan();
        ac.pause().stop().destroy();
        SPUtils.getInstance().clear();
        // Clears the BleUtils singleton so the next test builds a fresh one instead of reusing
        // this test's connection state.
        Field f = BleUtils.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    BluetoothDevice device(BluetoothAdapter ad, String mac, String name) {
        BluetoothDevice d = ad.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        // Each device becomes a result that the shadow LE scanner returns when the app scans, at
        // RSSI -50.
        shadowOf(ad.getBluetoothLeScanner()).addScanResult(new ScanResult(d, null, -50, 0));
        return d;
    }

    static UUID u(String s) {
        // Names shorter than five characters are 16-bit ids placed in the Bluetooth base UUID, so
        // fff1 becomes 0000fff1-0000-1000-8000-00805f9b34fb; longer names get a fixed 128-bit
        // tail.
        return UUID.fromString(s.length() < 5 ? "0000" + s + "-0000-1000-8000-00805f9b34fb" : s + "-b5a3-f393-e0a9-e50e24dcca9e");
    }

    static byte[] f(String hex) {
        String c = CRC16Util.getCRC2(ConvertUtils.hexString2Bytes(hex));
        // The CRC text is appended with its two bytes swapped; for example, a CRC of 1A2B is
        // appended as 2B1A.
        return ConvertUtils.hexString2Bytes(hex + c.substring(2) + c.substring(0, 2));
    }

    void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    HomeFragment home() {
        return (HomeFragment) act.getFragment(0);
    }

    BleFragment ble() {
        return (BleFragment) act.getFragment(1);
    }

    void text(int id, TextView v) {
        assertEquals(act.getString(id), v.getText().toString());
    }

    void written(String hex) {
        assertEquals(hex, ConvertUtils.bytes2HexString(shadowOf(gatt).getLatestWrittenBytes()));
    }

    void send(byte[] b) {
        // Delivers the bytes as if the gauge had notified them on nc, then lets any posted work
        // run.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, nc, b);
        idle(0);
    }

    void mark() {
        // Writes one zero byte with write type 2 (WRITE_TYPE_DEFAULT), so the latest written bytes
        // read 00 until the app writes again; a later written("00") therefore means the app wrote
        // nothing since.
        gatt.writeCharacteristic(wc, new byte[1], 2);
    }

    void tap(RecyclerView rv) {
        // Clicks the first row of the list.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(0);
    }

    void dialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(0);
    }

    void connect() {
        shadowOf(dev).simulateGattConnectionChange(0, BluetoothProfile.STATE_CONNECTED);
        // Status 0 is success; 200 ms of looper time lets the delayed steps after connecting run
        // before any frame is sent.
        idle(200);
    }

    void scan() {
        act.switchFragment(1);
        idle(0);
        ble().btn_start.performClick();
        idle(0);
    }

    void bind() {
        // A full bind: scan, tap the only gauge listed, connect and answer the app's first write
        // with REPLY.
        scan();
        tap(ble().recycler_view_other);
        connect();
        send(f(REPLY));
    }

    @Test
    public void scanFromHomeListsGaugesOnly() {
        // Tapping connect on Home opens a dialog; confirming it is expected to show the scan
        // fragment, already scanning.
        home().mBleConnect.performClick();
        idle(0);
        dialog(R.id.tv_ui_confirm);
        BleFragment b = ble();
        assertFalse(b.isHidden());
        // Only LS1234 is expected in the list, shown as 1234; XY99 is left out.
        assertEquals(1, b.otherBleDeviceAdapter.getCount());
        assertEquals("1234", b.otherBleDeviceAdapter.getItem(0).getName());
        text(R.string.ble_status_scaning, b.tv_ble_status);
        text(R.string.stop_scan, b.btn_start);
        assertEquals(View.VISIBLE, b.lottie_loading.getVisibility());
        b.btn_start.performClick();
        idle(0);
        text(R.string.ble_status_scan, b.tv_ble_status);
        text(R.string.start_scan, b.btn_start);
        assertEquals(View.GONE, b.lottie_loading.getVisibility());
    }

    @Test
    public void bindConnectsStoresPnAndOpensHome() {
        scan();
        tap(ble().recycler_view_other);
        // The tapped device is stored as bound before any connection exists.
        assertEquals(MAC, DBUtils.getBindingDevice().getMac());
        connect();
        // After connecting, the app's first write is KEY, and it answers REPLY with SET.
        written(KEY);
        send(f(REPLY));
        written(SET);
        BleFragment b = ble();
        assertEquals("1234", b.bindingBleDeviceAdapter.getItem(0).getName());
        // The PN read from REPLY is expected to be 123456.
        assertEquals(123456, DBUtils.getBindingDevice().getPN());
        assertTrue(b.isHidden());
        assertFalse(home().isHidden());
        text(R.string.connected, home().mBleConnect);
        scan();
        // The bound gauge is no longer offered among the other devices.
        assertEquals(0, b.otherBleDeviceAdapter.getCount());
    }

    @Test
    public void failedConnectRestoresBinding() {
        DeviceInfo old = new DeviceInfo();
        old.setMac("AA:BB:CC:DD:EE:03");
        old.setName("old");
        old.setIsBinding(true);
        DBUtils.saveDevice(old);
        scan();
        tap(ble().recycler_view_other);
        // A disconnect with error status 133 makes the connect fail; the earlier binding old must
        // come back in storage and in the list.
        shadowOf(dev).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        idle(0);
        assertEquals(act.getString(R.string.ble_connect_failure), ShadowToast.getTextOfLatestToast());
        assertEquals("old", DBUtils.getBindingDevice().getName());
        assertEquals("old", ble().bindingBleDeviceAdapter.getItem(0).getName());
        tap(ble().recycler_view_other);
        connect();
        byte[] r = f(REPLY);
        // REPLY is 20 bytes long, so index 20 is the first CRC byte; flipping its low bit breaks
        // the CRC, and the reply must be rejected.
        r[20] ^= 1;
        send(r);
        assertFalse(BleUtils.getInstance().isConnected());
        assertEquals("old", DBUtils.getBindingDevice().getName());
    }

    @Test
    public void unbindAfterConfirm() {
        bind();
        act.switchFragment(1);
        idle(0);
        // Tapping the bound row asks for confirmation; confirming is expected to unbind and
        // disconnect.
        tap(ble().recycler_view_binding);
        dialog(R.id.tv_ui_confirm);
        assertNull(DBUtils.getBindingDevice());
        assertEquals(0, ble().bindingBleDeviceAdapter.getCount());
        assertFalse(BleUtils.getInstance().isConnected());
        text(R.string.unconnected, home().mBleConnect);
    }

    @Test
    public void settingsReplyGoesToDeviceAndGroup() {
        bind();
        // A settings frame is expected to update the bound device and the open group's sound
        // speed.
        send(f("AB202100080003012017"));
        DeviceInfo d = DBUtils.getBindingDevice();
        assertEquals(3, d.getMaterials());
        assertEquals(1, d.getUnits());
        assertEquals(5920, d.getSoundSpeed());
        assertEquals(5920, DBUtils.getGroupInfoOpen().getSoundSpeed());
        send(f(MEAS + "0000204101"));
        // Once a reading exists, a settings frame with other materials opens a dialog; its centre
        // button is expected to apply the change and clear the group's data.
        send(f("AB202100080004012017"));
        dialog(R.id.tv_ui_center);
        GroupInfo g = DBUtils.getGroupInfoOpen();
        assertEquals(4, g.getMaterials());
        assertTrue(g.getData().get(0).isBlank());
    }

    @Test
    public void measurementFillsNextSlotBadCrcIgnored() {
        bind();
        send(f(MEAS + "0000204101"));
        // Only the last CRC byte is flipped, so this frame must be dropped and the next reading
        // fills slot 1.
        byte[] bad = f(MEAS + "0000A04001");
        bad[bad.length - 1] ^= 1;
        send(bad);
        send(f(MEAS + "00A08C4501"));
        GroupInfo g = DBUtils.getGroupInfoOpen();
        assertEquals(10f, g.getData().get(0).getValue(), 0);
        assertEquals(4500f, g.getData().get(1).getValue(), 0);
        assertTrue(g.getData().get(2).isBlank());
        text(R.string.connected, home().mBleConnect);
        // The count shows two filled slots out of 50.
        assertEquals("2/50", home().tv_current_count.getText().toString());
        // The upper-limit view is expected to be selected after the 4500 reading.
        assertTrue(home().tv_up_limit_value.isSelected());
    }

    @Test
    public void noProbeTipOnceAndOutOfRangeToast() {
        bind();
        // This frame is sent unchanged, not through f().
        send(ConvertUtils.hexString2Bytes("ABA00879E6"));
        text(R.string.no_probe, home().mBleConnect);
        Dialog tip = ShadowDialog.getLatestDialog();
        text(R.string.please_connect_probe, tip.findViewById(R.id.tv_message_message));
        tip.dismiss();
        send(ConvertUtils.hexString2Bytes("ABA00879E6"));
        // The same frame again brings no new dialog, so the tip is shown only once.
        assertSame(tip, ShadowDialog.getLatestDialog());
        idle(500);
        // 500 ms later the app writes KEY again.
        written(KEY);
        send(f(MEAS + "16E4CC5100"));
        // This reading is expected to be out of range and give a toast.
        assertEquals(act.getString(R.string.out_range), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsChangePollsUntilReply() {
        bind();
        // mark() resets the latest write, so each written() below sees only what the app wrote
        // after it.
        mark();
        send(f(MEAS + "3112205500"));
        idle(500);
        // The measurement frame makes the app write SET within 500 ms, and it writes SET again
        // after the next 500 ms while no settings reply has come.
        written(SET);
        mark();
        idle(500);
        written(SET);
        send(f("AB202100080003012017"));
        mark();
        idle(1500);
        // After the settings reply, 1500 ms pass with no further write.
        written("00");
    }

    @Test
    public void splitKeyReplyOnSecondSetThenReconnectFromHome() {
        set2 = true;
        scan();
        tap(ble().recycler_view_other);
        connect();
        written(KEY);
        byte[] r = f(REPLY);
        // REPLY is split after byte 12: the first part alone must not finish the handshake, while
        // the second part finishes it, so the app joins the pieces.
        send(Arrays.copyOf(r, 12));
        assertFalse(BleUtils.getInstance().isConnected());
        send(Arrays.copyOfRange(r, 12, r.length));
        text(R.string.connected, home().mBleConnect);
        shadowOf(dev).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        idle(0);
        assertEquals(act.getString(R.string.ble_has_disconnect), ShadowToast.getTextOfLatestToast());
        text(R.string.unconnected, home().mBleConnect);
        set2 = false;
        // 扫描中同一台仪器广播两次：只连接一次，连接保持
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(dev, null, -40, 0));
        // Clearing toasts lets showedToast below see only toasts from the reconnect.
        ShadowToast.reset();
        home().mBleConnect.performClick();
        idle(2000);
        connect();
        send(f(REPLY));
        idle(10000);
        // One GATT from the first connection plus one from the reconnect: the second advertisement
        // of the same gauge must not open a third.
        assertEquals(2, shadowOf(dev).getBluetoothGatts().size());
        assertFalse(ShadowToast.showedToast(act.getString(R.string.ble_has_disconnect)));
        text(R.string.connected, home().mBleConnect);
        home().mBleConnect.performClick();
        idle(0);
        // Tapping connect while connected only shows the already-connected toast.
        assertEquals(act.getString(R.string.ble_has_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bleServiceInForegroundAndRestarts() throws Exception {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(BleService.class.getName(), i.getComponent().getClassName());
        // Gives every media source empty info so the shadow MediaPlayer can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo());
        BleService s = Robolectric.buildService(BleService.class, i).create().get();
        // The service must run in the foreground with notification id 888.
        assertEquals(888, shadowOf(s).getLastForegroundNotificationId());
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        Field f = BleService.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        MediaPlayer mp = (MediaPlayer) f.get(s);
        // The media player plays while the app is in the background and stops when it returns to
        // the foreground.
        s.onBackground(act);
        assertTrue(mp.isPlaying());
        s.onForeground(act);
        assertFalse(mp.isPlaying());
        s.onDestroy();
        // Destroying the service is expected to start it again.
        assertEquals(BleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
