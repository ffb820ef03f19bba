/*
 * Drives the app's device screens end to end under Robolectric, clicking through the device tab
 * and the activities it opens. Each test signs in a new random phone number, registers that
 * account on the JSON-RPC server and attaches the lock board. It then moves between screens with
 * Host's follow, back and tap. The server's view is read back through host() and inventory().
 * Messages the app publishes to the other phone's MQTT topic collect in inbox and are taken in
 * arrival order by await(). The second client, other, also publishes to this phone's topic to play
 * the other device. signedIn must run before each test and stop after it, since services, a static
 * dialog and the static current tab outlive a test.
 */
package com.landavel.antiobsession.device;

import static com.landavel.antiobsession.account.AccountTest.codeSentTo;
import static com.landavel.antiobsession.account.AccountTest.outbox;
import static com.landavel.antiobsession.account.AccountTest.rpc;
import static com.landavel.antiobsession.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.MainActivity;
import com.landavel.antiobsession.activity.ScanCodeActivity;
import com.landavel.antiobsession.activity.device.AddDeviceInfoActivity;
import com.landavel.antiobsession.activity.device.AddSceneActivity;
import com.landavel.antiobsession.activity.device.CheckDevReportActivity;
import com.landavel.antiobsession.activity.device.DeviceSettingDetalsActivity;
import com.landavel.antiobsession.activity.device.HostDeviceOperationActivity;
import com.landavel.antiobsession.board.LockBoard;
import com.landavel.antiobsession.fragment.DeviceFragment;
import com.landavel.antiobsession.host.Host;
import com.landavel.antiobsession.view.wheelpicker.widgets.WheelDatePicker;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.core.base.net.RegisterTask;
import app.data.AppUtils;
import app.db.DbManager;
import app.dialog.DatePickerDialog;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.util.AesCrypto;
import app.util.DeviceTypeDialogs;
import app.util.RuleJsonCodec;

/** The device tab and the screens it opens, on a signed-in phone with the stand-in board, stubs/jsonrpc_server.py and mosquitto. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceScreensTest {
    /**
     * Stored as the account's emergency number and typed into every verification dialog;
     * codeSentTo reads the code sent to it from the outbox.
     */
    static final String EMERGENCY = "13700000000";
    /**
     * OWN is "138" plus eight random digits (10000000 to 99999999), so each test instance
     * registers a fresh account. OTHER keeps those eight digits under "139"; for example,
     * 13812345678 gives 13912345678.
     */
    final String OWN = "138" + (10000000 + new Random().nextInt(90000000)), OTHER = "139" + OWN.substring(3);
    /**
     * Filled on Paho's callback thread and polled on the test thread, hence a concurrent blocking
     * queue.
     */
    final BlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();
    MainActivity main;
    LockBoard board;
    /**
     * A second broker connection subscribed to OTHER's topic, standing in for the other phone.
     */
    MqttClient other;
    /**
     * The server's hostid for OWN, also written into the account preferences as host_id.
     */
    String hostId;

    @Before
    public void signedIn() throws Exception {
        // Written before launch so the app reads them at start: privacy agreed, and the account's
        // name, number and emergency number.
        Host.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("privacy_agreed", "1").commit();
        Host.app().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("name", "小明")
                .putString("number", OWN).putString("emergency", EMERGENCY).commit();
        // launch follows every activity the launcher starts and returns the last one, which must
        // be MainActivity for this cast.
        main = (MainActivity) Host.launch();
        Host.runServices();
        // Holds until the app's MQTT connection attempt has set a result; the registration below
        // comes only after that.
        waitFor(() -> MyApplication.instance.mqttResult != null);
        new RegisterTask(OWN, "小明", "abc123", EMERGENCY, "", null).run(); // the account, as the register screen makes it
        // host() only finds OWN once the registration on the previous line has reached the server.
        hostId = host().getString("hostid");
        AppUtils.putPrefString(Host.app(), "account", "host_id", hostId);
        board = Host.attachBoard();
        // The nanoTime suffix makes each test's client id new, so the broker does not mix it with
        // an earlier session under the same id.
        other = new MqttClient("tcp://127.0.0.1:1883", "mqtt" + OTHER + System.nanoTime(), new MemoryPersistence());
        other.connect();
        // QoS 2; each payload is decoded as UTF-8 and must be a JSON object, or the callback
        // throws.
        other.subscribe("mqtt" + OTHER, 2, (topic, m) -> inbox.add(new JSONObject(new String(m.getPayload(), StandardCharsets.UTF_8))));
    }

    @After
    public void stop() throws Exception {
        // other is still null if signedIn failed before connecting.
        if (other != null) other.disconnect();
        // The type chooser is held statically by DeviceTypeDialogs, so it is dismissed here or it
        // would outlive the test.
        DeviceTypeDialogs.dismissDeviceTypeDialog();
        // Static, so it is reset for the next test's launch; services are stopped before the
        // activities that use them are destroyed.
        MainActivity.currentTab = 0;
        Host.stopServices();
        Host.destroyActivities();
    }

    DeviceFragment deviceTab() {
        // The second child of the tab bar is the device tab; idle lets the page switch run before
        // the fragment is looked up.
        main.table.getChildAt(1).performClick();
        Host.idle();
        return (DeviceFragment) main.pagerAdapter.instantiateItem(main.vp_container, 1);
    }

    DeviceFragment bindHost() {
        return bind(R.id.host_type_tv);
    }

    /** The type chooser of a phone with no device: host or slave, then the board's code confirmed. */
    DeviceFragment bind(int type) {
        DeviceFragment tab = deviceTab();
        assertTrue(DeviceTypeDialogs.dialog.isShowing());
        DeviceTypeDialogs.dialog.findViewById(type).performClick();
        Activity bind = Host.follow(main);
        // The bind screen is confirmed only after the board's code has been read into the account
        // preferences as hw_code; before that the preference is empty.
        waitFor(() -> !AppUtils.getPrefString(Host.app(), "account", "hw_code").isEmpty());
        bind.findViewById(R.id.comfirm_btn).performClick();
        // back hands the bind screen's result to main, destroys it and resumes main, so the tab
        // sees the new binding.
        Host.back(main, bind);
        return tab;
    }

    /** The settings list, from the settings tab. */
    Activity settingList() {
        // The fourth child of the tab bar is the settings tab.
        main.table.getChildAt(3).performClick();
        Host.idle();
        main.findViewById(R.id.setting_ll).performClick();
        return Host.follow(main);
    }

    /**
     * from must be the screen that just started the add screen, since follow picks up the next
     * started activity.
     */
    AddDeviceInfoActivity fillDevice(Activity from, String name, String number) {
        AddDeviceInfoActivity add = (AddDeviceInfoActivity) Host.follow(from);
        add.name_et.setText(name);
        add.number_et.setText(number);
        return add;
    }

    void addWatch(DeviceFragment tab, String name, String number) {
        tab.add_slave_dev.performClick();
        AddDeviceInfoActivity add = fillDevice(main, name, number);
        add.findViewById(R.id.comfirm_btn).performClick();
        Host.back(main, add);
    }

    @Test
    public void hostWatchAndCooperationAreAddedListedAndSentToTheServer() throws Exception {
        DeviceFragment tab = bindHost();
        String hw = AppUtils.getPrefString(Host.app(), "account", "hw_code");
        // Binding as host stores the board's code as hw_code; devType becomes 1 here, and 2 after
        // a slave bind.
        assertEquals(LockBoard.HW_CODE, hw);
        assertEquals(1, MyApplication.instance.devType);

        tab.add_slave_dev.performClick();
        AddDeviceInfoActivity add = fillDevice(main, "手表", OTHER);
        add.findViewById(R.id.scan_iv).performClick();
        Activity scan = Host.follow(add);
        scan.findViewById(R.id.photo_tv).performClick();
        // The gallery pick is only recorded, not run; the test answers it itself with
        // receiveResult.
        Intent pick = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 100 by 100 fully transparent PNG, which holds no code to read.
        File blank = new File("target/screens/no_qr.png"); // a picture without a code
        blank.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(blank)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
        Host.idle();
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
        // A failed read leaves the scan screen open for another try.
        assertFalse(scan.isFinishing());
        scan.findViewById(R.id.photo_tv).performClick(); // a file that is no picture at all
        pick = shadowOf(Host.app()).getNextStartedActivity();
        File text = new File("target/screens/no_picture.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("手表".getBytes(StandardCharsets.UTF_8));
        }
        // The toast count is taken first, so exactly one toast is checked for the unreadable file,
        // not just the latest text.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        Host.idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
        // After the failure, the scan screen's progress dialog must not be left showing.
        assertFalse(((ScanCodeActivity) scan).progressDialog.isShowing());
        scan.findViewById(R.id.photo_tv).performClick(); // still usable: another picture
        pick = shadowOf(Host.app()).getNextStartedActivity();
        // The same layout as a slave phone's own card (board code, name, number, model, then
        // encrypted), as slavePhoneShowsItsBoardCodeAndQrCode decodes it.
        String shown = AesCrypto.encrypt("0011223344556677" + "手表" + OTHER + "MODEL"); // the watch's own device card
        File png = new File("target/screens/watch_qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 500 by 500 QR code, black on white, saved as the picture to pick.
            AppUtils.createQrCode(shown, 500, 500, "UTF-8", "", "1", 0xFF000000, 0xFFFFFFFF, null, 0.3f, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A successful read finishes the scan screen on its own; its result reaches add through
        // back.
        waitFor(scan::isFinishing);
        Host.back(add, scan);
        // The add screen shows the scanned text as read, without decrypting it.
        assertEquals(shown, add.hard_code_tv.getText().toString());
        add.user_pic_iv.performClick();
        Activity pic = Host.follow(add);
        Host.idle();
        ((RecyclerView) pic.findViewById(R.id.user_pic_rv)).getLayoutManager().findViewByPosition(2).findViewById(R.id.select_rb).performClick();
        pic.findViewById(R.id.comfirm_tv).performClick();
        Host.back(add, pic);
        add.findViewById(R.id.comfirm_btn).performClick();
        Host.back(main, add);

        // A cooperation device goes through a type screen started from the tab, not the slave
        // button.
        tab.add_dev_tv.performClick();
        Activity select = Host.follow(main);
        select.findViewById(R.id.cooperation_type_tv).performClick();
        add = fillDevice(select, "平板", "13600000000");
        add.findViewById(R.id.comfirm_btn).performClick();
        Host.destroyFinished(add);
        Host.idle();

        // One row in each list: the bound host, the watch and the cooperation device.
        assertEquals(1, tab.local_dev_list.getAdapter().getItemCount());
        assertEquals(1, tab.slave_dev_list.getAdapter().getItemCount());
        assertEquals(1, tab.slave_cooperation_dev_list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.slave_cooperation_info, 1), tab.slave_cooperation_title.getText().toString());
        // Bind type 2 is the watch list, as the asserts on number, code and avatar show.
        ShortcutItem watch = DbManager.queryDevNodesByBindType(2).get(0);
        assertEquals(OTHER, watch.number);
        assertEquals(shown, watch.hwCode);
        assertEquals(2, watch.avatar);
        Host.screenshot(main, "device_tab_lists");
        // The device list reaches the server asynchronously; the wait ends once host_networks
        // holds the cooperation number.
        waitFor(() -> {
            try {
                return host().getJSONObject("inventory").getString("host_networks").contains("13600000000");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONObject inventory = host().getJSONObject("inventory");
        // Both sides are parsed and reserialised, so key order and spacing do not make the
        // comparison fail.
        assertEquals(RuleJsonCodec.buildDeviceListJson().toString(), new JSONObject(inventory.getString("host_networks")).toString());
        // serialno_a holds the board's code as stored in hw_code.
        assertEquals(hw, inventory.getString("serialno_a"));
    }

    @Test
    public void deviceScenesAreAddedDatedSavedAndDeleted() throws Exception {
        DeviceFragment tab = bindHost();
        // Tapping the host row opens its settings, which start with no scenes.
        Host.tap(tab.local_dev_list, 0);
        DeviceSettingDetalsActivity settings = (DeviceSettingDetalsActivity) Host.follow(main);
        assertEquals(0, settings.sceneAdapter.getItemCount());
        settings.findViewById(R.id.add_scene_tv).performClick();
        AddSceneActivity add = (AddSceneActivity) Host.follow(settings);
        RecyclerView grid = add.findViewById(R.id.scene_rv);
        // The first two scene tiles are picked and saved together.
        Host.tap(grid, 0);
        Host.tap(grid, 1);
        add.findViewById(R.id.save_tv).performClick();
        // The end date is read from the confirm dialog before allowing; the days field is left
        // empty, which gives one day.
        String shown = ((TextView) add.confirmDialog.findViewById(R.id.end_date_tv)).getText().toString(); // one day, the days left empty
        add.confirmDialog.findViewById(R.id.rule_allow_tv).performClick();
        assertTrue(add.isFinishing());
        Host.back(settings, add);
        // The two tiles become two scene rows.
        assertEquals(2, settings.sceneAdapter.getItemCount());

        settings.edit_tv.performClick();
        RecyclerView rows = settings.findViewById(R.id.scene_rv);
        Host.idle();
        // The start-time field opens the date picker held statically in DatePickerHolder.dialog.
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.effective_start_time_tv).performClick();
        ShortcutConfig scene = MyApplication.instance.getSceneData(settings.devName, settings.sceneNames.get(0));
        String end = scene.description;
        // description begins with the date as shown in the dialog; the substrings at 0-4, 5-7 and
        // 8-10 read it as year, month and day.
        assertEquals(shown, end.substring(0, 10));
        int year = Integer.parseInt(end.substring(0, 4)), month = Integer.parseInt(end.substring(5, 7)), day = Integer.parseInt(end.substring(8, 10));
        WheelDatePicker wp = DatePickerDialog.DatePickerHolder.dialog.findViewById(R.id.wp);
        // The start is set to the end's own date.
        wp.setSelectedYear(year);
        wp.setSelectedMonth(month);
        wp.setSelectedDay(day);
        DatePickerDialog.DatePickerHolder.dialog.findViewById(R.id.save_btn).performClick();
        // The start becomes that date at 00:00, and the end stays unchanged.
        assertEquals(end.substring(0, 10) + " 00:00", scene.subtitle);
        assertEquals(end, scene.description);

        // Selects the second row for deletion in edit mode.
        rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.select_rb).performClick();
        settings.delete_rl.performClick();
        settings.deleteDialog.findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals(1, settings.sceneAdapter.getItemCount());
        // The settings screen does not finish on its own here, so the test finishes it before
        // handing back to main.
        settings.finish();
        Host.back(main, settings);
        String name = settings.devName;
        // The device stored in memory now has one scene left.
        assertEquals(1, AppUtils.findDevByName(name).items.size());
        // The saved rule body, parsed and searched by the scene's mode, holds the edited start.
        ShortcutConfig stored = RuleJsonCodec.findSceneByName(RuleJsonCodec.parseSceneList(DbManager.queryRules(name).get(0).body), scene.mode);
        assertEquals(scene.subtitle, stored.subtitle);
        // The change reaches the server's poc_1_notes asynchronously, so the test waits for it.
        waitFor(() -> {
            try {
                return host().getJSONObject("inventory").getString("poc_1_notes").contains(scene.subtitle);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A host may not take the hide-app scene: the save is refused and nothing is stored. */
    @Test
    public void hostRefusesTheHideAppScene() throws Exception {
        DeviceFragment tab = bindHost();
        Host.tap(tab.local_dev_list, 0);
        DeviceSettingDetalsActivity settings = (DeviceSettingDetalsActivity) Host.follow(main);
        settings.findViewById(R.id.add_scene_tv).performClick();
        AddSceneActivity add = (AddSceneActivity) Host.follow(settings);
        // Tile 2 is the hide-app scene, per the test's own doc comment.
        Host.tap(add.findViewById(R.id.scene_rv), 2);
        add.findViewById(R.id.save_tv).performClick();
        add.confirmDialog.findViewById(R.id.rule_allow_tv).performClick();
        // The refusal is a toast; the add screen stays open.
        assertEquals(add.getString(R.string.select_scene_error), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The host row, bind type 1, is stored with no scene items.
        assertTrue(DbManager.queryDevNodesByBindType(1).get(0).items.isEmpty());
    }

    /** On a cooperation device the running shortcut-key scene keeps its dates, whichever row was bound last. */
    @Test
    public void cooperationDeviceLocksTheDatesOfItsShortcutKeyScene() throws Exception {
        DeviceFragment tab = bindHost();
        tab.add_dev_tv.performClick();
        Activity select = Host.follow(main);
        select.findViewById(R.id.cooperation_type_tv).performClick();
        AddDeviceInfoActivity dev = fillDevice(select, "平板", "13600000000");
        dev.findViewById(R.id.comfirm_btn).performClick();
        Host.destroyFinished(dev);
        Host.tap(tab.slave_cooperation_dev_list, 0);
        DeviceSettingDetalsActivity settings = (DeviceSettingDetalsActivity) Host.follow(main);
        settings.findViewById(R.id.add_scene_tv).performClick();
        AddSceneActivity add = (AddSceneActivity) Host.follow(settings);
        RecyclerView grid = add.findViewById(R.id.scene_rv);
        Host.tap(grid, 0);
        Host.tap(grid, 1);
        add.findViewById(R.id.save_tv).performClick();
        // Saved with the not-allow choice, unlike the scene tests above.
        add.confirmDialog.findViewById(R.id.rule_not_allow_tv).performClick();
        Host.back(settings, add);
        // The shortcut-key scene is listed first.
        assertEquals(settings.getString(R.string.scene_shortcut_key_setting_txt), settings.sceneNames.get(0));
        RecyclerView rows = settings.findViewById(R.id.scene_rv);
        Host.idle();
        // Tapping the end date is refused with a toast rather than opening the picker.
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.effective_end_time_tv).performClick();
        assertEquals(settings.getString(R.string.can_not_modify_scene_date_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindNeedsTheCodeFromTheOutbox() throws Exception {
        DeviceFragment tab = bindHost();
        addWatch(tab, "手表", OTHER);
        Activity list = settingList();
        list.findViewById(R.id.unbind_dev_rl).performClick();
        HostDeviceOperationActivity op = (HostDeviceOperationActivity) Host.follow(list);
        // Row 0 of the slave list is the watch just added; tapping it opens the change dialog.
        Host.tap(op.slave_dev_list, 0);
        Dialog dialog = op.deviceChangeDialog;
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.unbind_rb).performClick();
        dialog.findViewById(R.id.next_tv).performClick();
        ((TextView) dialog.findViewById(R.id.input_emergency_number_et)).setText(EMERGENCY);
        // codeSentTo presses the send button and returns the code the outbox holds for EMERGENCY.
        String code = codeSentTo(dialog.findViewById(R.id.send_ver_code), EMERGENCY);
        ((TextView) dialog.findViewById(R.id.verify_code_et)).setText(code.equals("1000") ? "1001" : "1000");
        dialog.findViewById(R.id.next_tv).performClick();
        assertEquals(Host.app().getString(R.string.input_verify_code_error_info), ShadowToast.getTextOfLatestToast());
        // A wrong code sends nothing to the watch.
        assertTrue(inbox.isEmpty());
        ((TextView) dialog.findViewById(R.id.verify_code_et)).setText(code);
        dialog.findViewById(R.id.next_tv).performClick();
        // With the right code, a setDevice message goes to the watch's topic.
        JSONObject setDevice = await("setDevice");
        // The watch's acknowledgement is published to this phone's topic; the dialog closes only
        // after it arrives.
        other.publish("mqtt" + OWN, new JSONObject().put("msgType", "setDeviceAck").put("number", OTHER).toString().getBytes(StandardCharsets.UTF_8), 2, false);
        waitFor(() -> !dialog.isShowing());
        assertEquals(0, DbManager.queryDevNodesByBindType(2).size());
        assertEquals(0, op.slaveAdapter.getItemCount());
        // setDevice carries the sender's own number, not the watch's.
        assertEquals(OWN, setDevice.getString("number"));
    }

    @Test
    public void reportOfAnotherPhoneIsAskedFromTheReportList() throws Exception {
        DeviceFragment tab = bindHost();
        addWatch(tab, "手表", OTHER);
        // The first tab is opened and its fragment looked up before its other-devices button is
        // used.
        main.table.getChildAt(0).performClick();
        Host.idle();
        main.pagerAdapter.instantiateItem(main.vp_container, 0);
        main.findViewById(R.id.other_dev_tv).performClick();
        HostDeviceOperationActivity op = (HostDeviceOperationActivity) Host.follow(main);
        // This screen lists only other phones, so the host list is empty.
        assertEquals(0, op.hostAdapter.getItemCount());
        Host.tap(op.slave_dev_list, 0);
        CheckDevReportActivity report = (CheckDevReportActivity) Host.follow(op);
        assertEquals("手表", report.title_tv.getText().toString());
        // Opening a phone's report asks it through MQTT, carrying this phone's number.
        assertEquals(OWN, await("getReport").getString("number"));
    }

    @Test
    public void electronicLockOpensThisPhonesBoardAndAnotherPhoneOverMqtt() throws Exception {
        DeviceFragment tab = bindHost();
        addWatch(tab, "手表", OTHER);
        // The other phone needs its own server host so its lock state can be stored.
        new RegisterTask(OTHER, "小红", "abc123", EMERGENCY, "", null).run(); // the other phone's account
        // The board's locked state reaches the server as the tag inventory field; the wait ends
        // once it is set.
        waitFor(() -> !inventory("tag").isEmpty()); // this phone's locked board, as STM32Service reports it
        String otherId = rpc("host.get", new JSONObject().put("filter", new JSONObject().put("host", OTHER))).getJSONArray("result").getJSONObject(0).getString("hostid");
        // The same tag copied to the other phone's host makes it read as locked too.
        rpc("host.update", new JSONObject().put("hostid", otherId).put("inventory", new JSONObject().put("tag", inventory("tag")))); // the other phone's board, locked too
        Activity list = settingList();
        list.findViewById(R.id.electronic_lock_rl).performClick();
        HostDeviceOperationActivity op = (HostDeviceOperationActivity) Host.follow(list);
        // Holds until two state answers have come in, one for each phone.
        waitFor(() -> op.responseCount == 2);
        assertTrue(board.locked);
        Host.idle();
        TextView otherState = op.slave_dev_list.getLayoutManager().findViewByPosition(0).findViewById(R.id.dev_status_tv);
        // The other phone's row shows the closed state.
        assertEquals(op.getString(R.string.setting_electronic_lock_closed_txt), otherState.getText().toString());
        openLock(op, op.local_dev_list);
        waitFor(() -> !board.locked);
        // Opening the other phone's lock sends it an openLock message with state true instead.
        openLock(op, op.slave_dev_list);
        JSONObject open = await("openLock");
        assertTrue(open.getBoolean("state"));
    }

    @Test
    public void slavePhoneShowsItsBoardCodeAndQrCode() throws Exception {
        // Binding as slave gives devType 2 and shows the slave card.
        DeviceFragment tab = bind(R.id.slave_type_tv);
        assertEquals(2, MyApplication.instance.devType);
        assertEquals(View.VISIBLE, tab.slaveRl.getVisibility());
        // The card's text is the board's code alone, encrypted.
        assertEquals(AesCrypto.encrypt(LockBoard.HW_CODE), tab.hard_code_tv.getText().toString());
        // The QR bitmap is read back from the ImageView and decoded with ZXing from its ARGB
        // pixels.
        Bitmap qr = ((BitmapDrawable) tab.hard_code_iv.getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The QR holds more than the text: board code, name, this phone's number and the device
        // model, concatenated and then encrypted.
        assertEquals(AesCrypto.encrypt(LockBoard.HW_CODE + "小明" + OWN + Build.MODEL),
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
    }

    /** A board whose code is shorter than 24 characters: its slave card shows the whole code. */
    @Test
    public void slavePhoneShowsAShortBoardCode() throws Exception {
        // The code read at start must be in before the board's bytes change, so that the bind
        // reads the new bytes.
        waitFor(() -> LockBoard.HW_CODE.equals(MyApplication.instance.userName)); // the code read at start
        // Eight bytes, which the card shows as 16 hex characters, shorter than the 24 named above.
        board.hwCode = new byte[]{0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77};
        DeviceFragment tab = bind(R.id.slave_type_tv);
        assertEquals(AesCrypto.encrypt("0011223344556677"), tab.hard_code_tv.getText().toString());
    }

    /** The app opened on a slave phone, whose host unbinds it while another screen is open: back on the tabs, the device tab lists again. */
    @Test
    public void slavePhoneUnboundByItsHostListsDevicesAgain() throws Exception {
        bind(R.id.slave_type_tv);
        // Destroying every activity and relaunching with the tab reset plays a fresh start of the
        // app on the bound slave phone.
        Host.destroyActivities();
        MainActivity.currentTab = 0;
        main = (MainActivity) Host.launch();
        DeviceFragment tab = (DeviceFragment) main.pagerAdapter.instantiateItem(main.vp_container, 1);
        // Another screen is opened so the unbinding arrives while the tabs are behind it.
        main.findViewById(R.id.other_dev_tv).performClick();
        Activity op = Host.follow(main);
        // setDevice from the host with an empty dev object is what unbinds this phone; devType
        // returns to 0.
        other.publish("mqtt" + OWN, new JSONObject().put("msgType", "setDevice").put("number", OTHER).put("dev", new JSONObject())
                .toString().getBytes(StandardCharsets.UTF_8), 2, false);
        waitFor(() -> MyApplication.instance.devType == 0);
        op.finish();
        Host.back(main, op);
        // After returning to the tabs, the device list gets an adapter again and the slave card is
        // hidden.
        waitFor(() -> tab.local_dev_list.getAdapter() != null);
        assertEquals(View.GONE, tab.slaveRl.getVisibility());
    }

    /** A host whose board was unbound (no code left) is unbound from the device tab with its watch. */
    @Test
    public void deviceTabUnbindsTheHostWithoutBoardAndItsWatch() throws Exception {
        DeviceFragment tab = bindHost();
        Activity list = settingList();
        list.findViewById(R.id.unbind_dev_rl).performClick();
        HostDeviceOperationActivity op = (HostDeviceOperationActivity) Host.follow(list);
        // Unbinding the host's own row removes the board's code, leaving a host without a board.
        Host.tap(op.local_dev_list, 0);
        op.deviceChangeDialog.findViewById(R.id.unbind_rb).performClick();
        op.deviceChangeDialog.findViewById(R.id.next_tv).performClick();
        verify(op.deviceChangeDialog);
        // Reopening the device tab comes before a watch is added to it.
        deviceTab();
        addWatch(tab, "手表", OTHER);
        waitFor(() -> inventory("host_networks").contains(OTHER));
        // Tapping the host row now asks to unbind; confirming opens a second dialog that needs the
        // verified code.
        Host.tap(tab.local_dev_list, 0);
        tab.unbindConfirmDialog.findViewById(R.id.dialog_confirm_btn).performClick();
        verify(tab.unbindStepDialog);
        // The watch is told with setDevice and an empty dev, then every local device row is gone
        // and the type chooser shows again.
        assertEquals(0, await("setDevice").getJSONObject("dev").length());
        assertTrue(DbManager.queryAllDevNodes().isEmpty());
        assertEquals(0, MyApplication.instance.devType);
        assertTrue(DeviceTypeDialogs.dialog.isShowing());
        waitFor(() -> inventory("host_networks").isEmpty());
    }

    @Test
    public void unbindDeviceFromTheWatchRemovesItOnTheHost() throws Exception {
        DeviceFragment tab = bindHost();
        addWatch(tab, "手表", OTHER);
        waitFor(() -> inventory("host_networks").contains(OTHER));
        // The watch asks to be removed by publishing unbindDevice with its number to this phone's
        // topic.
        other.publish("mqtt" + OWN, new JSONObject().put("number", OTHER).put("msgType", "unbindDevice").toString().getBytes(StandardCharsets.UTF_8), 2, false);
        waitFor(() -> tab.slave_dev_list.getAdapter().getItemCount() == 0);
        assertTrue(DbManager.queryDevNodesByBindType(2).isEmpty());
        // After this, the watch is gone from the list, the database, the lookup by number and the
        // server's device list.
        assertEquals(null, AppUtils.findDevByNumber(OTHER));
        waitFor(() -> !inventory("host_networks").contains(OTHER));
    }

    /** The emergency number, the code it got from the outbox, then next. */
    static void verify(Dialog dialog) {
        ((TextView) dialog.findViewById(R.id.input_emergency_number_et)).setText(EMERGENCY);
        // The code is read after the emergency number is typed, as the dialog sends it to that
        // number.
        String code = codeSentTo(dialog.findViewById(R.id.send_ver_code), EMERGENCY);
        ((TextView) dialog.findViewById(R.id.verify_code_et)).setText(code);
        dialog.findViewById(R.id.next_tv).performClick();
        // A right code closes the dialog; a wrong one would leave it showing and fail here.
        assertFalse(dialog.isShowing());
    }

    /**
     * rows is either list of the lock screen; its first row's operation button opens unbindDialog,
     * which asks for the same verification.
     */
    void openLock(HostDeviceOperationActivity op, RecyclerView rows) throws Exception {
        Host.idle();
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.operation_tv).performClick();
        assertTrue(op.unbindDialog.isShowing());
        verify(op.unbindDialog);
    }

    JSONObject host() throws Exception {
        // selectInventory extend makes the server return the inventory fields; the first result is
        // OWN's host, and an empty result throws.
        return rpc("host.get", new JSONObject().put("filter", new JSONObject().put("host", OWN)).put("selectInventory", "extend")).getJSONArray("result").getJSONObject(0);
    }

    /**
     * Missing keys read as the empty string. Checked exceptions are wrapped so the method can be
     * called inside waitFor lambdas.
     */
    String inventory(String key) {
        try {
            return host().getJSONObject("inventory").optString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject await(String type) throws Exception {
        // A one-element array carries the polled message out of the lambda.
        JSONObject[] got = new JSONObject[1];
        waitFor(() -> (got[0] = inbox.poll()) != null);
        // Messages are taken in arrival order, so any other message first fails here, with the
        // whole JSON as the failure text.
        assertEquals(got[0].toString(), type, got[0].getString("msgType"));
        return got[0];
    }
}
