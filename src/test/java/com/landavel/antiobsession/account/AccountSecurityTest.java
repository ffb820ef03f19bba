/*
 * Exercises the account-security screens for an account that is created on the JSON-RPC server and
 * signed in through the login screen before each test. Navigation helpers walk from the main
 * screen to the settings tab, the settings list, account security and SaveCheckActivity, which
 * handles security verification, password change and phone rebinding depending on the row clicked.
 * Codes are read from the outbox through AccountTest's helpers. Server state is checked with
 * account, and local state with the "account" preferences. Two tests also act as a second phone
 * over MQTT, publishing and receiving on "mqtt"-prefixed topics.
 */
package com.landavel.antiobsession.account;

import static com.landavel.antiobsession.account.AccountTest.assertToast;
import static com.landavel.antiobsession.account.AccountTest.codeSentTo;
import static com.landavel.antiobsession.account.AccountTest.rpc;
import static com.landavel.antiobsession.account.AccountTest.signInScreen;
import static com.landavel.antiobsession.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.LoginActivity;
import com.landavel.antiobsession.activity.MainActivity;
import com.landavel.antiobsession.activity.SaveCheckActivity;
import com.landavel.antiobsession.activity.setting.AccountSecurityActivity;
import com.landavel.antiobsession.host.Host;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.db.DbManager;
import app.model.ShortcutItem;
import app.util.RuleJsonCodec;

/** Settings → account security of a signed-in phone (SaveCheckActivity, unregistering), against stubs/jsonrpc_server.py and mosquitto. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountSecurityTest {
    /**
     * The emergency number stored with the account; texted codes for these screens are sent to it.
     */
    static final String EMERGENCY = "13700000000";
    /**
     * Eight random digits after 136, as in AccountTest, so each test owns a fresh account.
     */
    String number = "136" + (10000000 + new Random().nextInt(90000000));
    String email = "s" + number + "@example.cn";
    LoginActivity login;
    MainActivity main;

    @Before
    public void signedIn() throws Exception {
        login = signInScreen();
        // poc_1_screen holds the password that the tests later compare, poc_1_phone_a the
        // emergency number and poc_1_email the address.
        JSONObject inventory = new JSONObject().put("name", "小明").put("poc_1_screen", "abc123").put("poc_1_phone_a", EMERGENCY).put("poc_1_email", email);
        rpc("host.create", new JSONObject().put("host", number).put("inventory_mode", 0).put("inventory", inventory));
        signIn(number, "abc123");
    }

    @After
    public void stop() {
        Host.destroyActivities();
        Host.stopServices();
    }

    void signIn(String as, String pwd) throws Exception {
        login.number_et.setText(as);
        login.pwd_et.setText(pwd);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        // The activity that the finished login started is taken as the main screen, and the
        // services started by sign-in are then run.
        main = (MainActivity) Host.follow(login);
        Host.runServices();
    }

    void signOutAndIn(String as, String pwd) throws Exception {
        settingPage().findViewById(R.id.sign_out).performClick();
        // Idles so the confirmation dialog exists before its button is clicked.
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        login = (LoginActivity) Host.follow(main);
        signIn(as, pwd);
    }

    View settingPage() {
        // Tab index 3 is the settings page; idling lets the pager switch before its fragment's
        // view is read.
        main.table.getChildAt(3).performClick();
        Host.idle();
        // instantiateItem is asked for position 3's fragment, whose view holds the setting rows.
        return ((Fragment) main.pagerAdapter.instantiateItem(main.vp_container, 3)).getView();
    }

    AccountSecurityActivity security() {
        settingPage().findViewById(R.id.setting_ll).performClick();
        Activity list = Host.follow(main);
        list.findViewById(R.id.account_security_rl).performClick();
        return (AccountSecurityActivity) Host.follow(list);
    }

    SaveCheckActivity open(int row) {
        AccountSecurityActivity security = security();
        security.findViewById(row).performClick();
        // The same activity class serves every row; the row clicked picks its mode.
        return (SaveCheckActivity) Host.follow(security);
    }

    static void submit(SaveCheckActivity s, String code, String captcha) {
        // check_number_et takes the sent code and check_code_et the captcha shown on screen.
        s.check_number_et.setText(code);
        s.check_code_et.setText(captcha);
        s.comfirm_btn.performClick();
    }

    static String wrong(String code) {
        // Always four digits and never equal to code.
        return code.equals("1000") ? "1001" : "1000";
    }

    static SharedPreferences prefs() {
        return Host.app().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    JSONObject account(String host) throws Exception {
        // selectInventory extend makes the reply carry the inventory fields; an empty result means
        // there is no such account and gives null.
        JSONArray found = rpc("host.get", new JSONObject().put("filter", new JSONObject().put("host", host)).put("selectInventory", "extend")).getJSONArray("result");
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    @Test
    public void securityCheckByMailNeedsTheStoredAddress() throws Exception {
        SaveCheckActivity check = open(R.id.security_verification_rl);
        // Picks the second spinner entry, which this test follows with a mailed code.
        check.emergency_sp.setSelection(1);
        prefs().edit().putString("email", "new" + email).commit(); // changed on another screen since this one opened
        check.get_ver_code.performClick();
        // The stored address now differs, and the request is refused with this toast.
        assertToast(R.string.input_emergency_email_error);
        prefs().edit().putString("email", email).commit();
        String code = codeSentTo(check.get_ver_code, email);
        // verifyCode.code is the captcha the activity generated, so the correct one is submitted.
        submit(check, code, check.verifyCode.code);
        Host.idle();
        assertEquals("验证成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void securityCheckRefusesAnEmptyCodeWhenNoneWasSent() throws Exception {
        SaveCheckActivity check = open(R.id.security_verification_rl);
        // No code was requested, so even an empty code field is refused.
        submit(check, "", check.verifyCode.code);
        assertToast(R.string.input_verify_code_error_info);
    }

    @Test
    public void securityCheckWithoutEmergencyNumberOrEmailAsksForOne() throws Exception {
        // With neither an emergency number nor an e-mail address stored, asking for a code is
        // refused.
        prefs().edit().remove("emergency").remove("email").commit();
        SaveCheckActivity check = open(R.id.security_verification_rl);
        check.get_ver_code.performClick();
        assertToast(R.string.regedit_emergency_number_email_error);
    }

    @Test
    public void changePasswordNeedsTextedCodeAndCaptchaAndTheNewPasswordSignsIn() throws Exception {
        SaveCheckActivity change = open(R.id.account_pwd_rl);
        change.pwd_et.setText("new456");
        change.again_pwd_et.setText("new456");
        Host.screenshot(change, "save_check_password"); // drawn, as on a phone before the captcha can be read
        // A stored emergency number that differs from the account's own makes the request fail.
        prefs().edit().putString("emergency", "13700000001").commit();
        change.get_ver_code.performClick();
        assertToast(R.string.input_emergency_number_error);
        prefs().edit().putString("emergency", EMERGENCY).commit();
        String code = codeSentTo(change.get_ver_code, EMERGENCY);
        // A wrong code with the right captcha, then the right code with a wrong captcha; both are
        // refused, and the wrong captcha is cleared.
        submit(change, wrong(code), change.verifyCode.code);
        assertToast(R.string.input_verify_code_error_info);
        submit(change, code, wrong(change.verifyCode.code));
        assertToast(R.string.input_verify_code_error_info);
        assertEquals("", change.check_code_et.getText().toString());
        // The server still holds the old password after both refusals.
        assertEquals("abc123", account(number).getJSONObject("inventory").getString("poc_1_screen"));
        submit(change, code, change.verifyCode.code);
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.input_modify_pwd_ok_txt), ShadowToast.getTextOfLatestToast());
        // The new password is also kept locally, and signing out and back in with it must work.
        assertEquals("new456", prefs().getString("password", null));
        signOutAndIn(number, "new456");
    }

    /** Idles the main looper without moving its clock (the 10 s ack timeout must not run out while mosquitto delivers). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Twenty seconds of real time, polling every 10 ms.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            // Putting the latest toast in the message shows what the screen said instead.
            assertTrue("timed out; toast " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Host.idle();
        }
    }

    @Test
    public void changeBoundPhoneAsksTheOtherPhoneRenamesTheAccountAndSignsInWithTheNewNumber() throws Exception {
        // The same eight trailing digits under other prefixes: 13600000001 gives 13500000001,
        // 13400000001 and 13300000001, all new to this run.
        String other = "135" + number.substring(3), taken = "134" + number.substring(3), fresh = "133" + number.substring(3);
        for (String[] dev : new String[][]{{"小明", number, "1"}, {"爸爸", other, "2"}}) { // bound earlier
            DbManager.insertDevNode(new ShortcutItem(dev[0], dev[1], Integer.parseInt(dev[2]), 0, "", ""));
        }
        // Reloads so the app sees the rows just written.
        MyApplication.instance.reloadDevices();
        // Filled on Paho's callback thread and polled by the test thread, hence the blocking
        // queues.
        BlockingQueue<JSONObject> changes = new LinkedBlockingQueue<>();
        BlockingQueue<JSONObject> acks = new LinkedBlockingQueue<>();
        // The nanoTime suffix keeps the client ID unique, because a broker drops an existing
        // connection when another client connects with the same ID.
        MqttClient phone = new MqttClient("tcp://127.0.0.1:1883", "mqtt" + other + System.nanoTime(), new MemoryPersistence());
        phone.connect();
        phone.subscribe("mqtt" + other, 2, (topic, m) -> { // the other phone, as its MyMqttService answers
            JSONObject msg = new JSONObject(new String(m.getPayload(), "UTF-8"));
            // A request is answered with an ack on the sender's topic; every other message is
            // queued, with requestAck messages kept apart from the rest.
            String type = msg.optString("msgType"), ack = RuleJsonCodec.buildRequestAck(other).toString();
            if (type.equals("request")) new Thread(() -> { // not from Paho's callback thread
                try {
                    phone.publish("mqtt" + msg.optString("number"), ack.getBytes("UTF-8"), 2, false);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            else (type.equals("requestAck") ? acks : changes).add(msg);
        });
        try {
            SaveCheckActivity change = open(R.id.tel_numberl_bind_rl);
            String code = codeSentTo(change.get_ver_code, EMERGENCY);
            // Created only now, after the code was sent, so the first submit meets a number that
            // is already taken.
            rpc("host.create", new JSONObject().put("host", taken)); // another account has that number
            change.new_phone_et.setText(taken);
            submit(change, code, change.verifyCode.code);
            String exists = change.getString(R.string.input_update_new_number_exists_txt);
            until(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
            // Refused: the old account is still there.
            assertTrue(account(number) != null);

            change.new_phone_et.setText(fresh);
            submit(change, code, change.verifyCode.code);
            until(change::isFinishing);
            // The other phone must hear of the change within five seconds; poll gives null on
            // timeout, and the next line then fails.
            JSONObject changed = changes.poll(5, TimeUnit.SECONDS);
            assertEquals(number, changed.getString("orgNumber"));
            assertEquals(fresh, changed.getString("newNumber"));
            // The account has moved: nothing is left under the old number, and the new host
            // carries the new number in its notes and contact.
            assertNull(account(number));
            assertTrue(account(fresh).getJSONObject("inventory").getString("poc_1_notes").contains(fresh));
            assertEquals(fresh, account(fresh).getJSONObject("inventory").getString("contact")); // where the other phones find it
            // The preferences and the local device row follow the new number too.
            assertEquals(fresh, prefs().getString("number", ""));
            assertEquals(fresh, DbManager.queryAllDevNodes().get(0).number);

            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // MQTT stopped and started again
            Host.runServices();
            // Up to 50 rounds of about 200 ms each. Requests published before the app subscribes
            // to the new topic are not kept, so they are repeated until an ack arrives.
            for (int i = 0; i < 50 && acks.isEmpty(); i++) { // until it has subscribed to the new number's topic
                phone.publish("mqtt" + fresh, new JSONObject().put("msgType", "request").put("number", other).toString().getBytes("UTF-8"), 2, false);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(200);
            }
            assertEquals(fresh, acks.poll().getString("number"));
        } finally {
            // Disconnected even when an assertion fails, so the broker connection does not outlive
            // the test.
            phone.disconnect();
        }
        // The old password still signs in under the new number.
        signOutAndIn(fresh, "abc123");
    }

    @Test
    public void unbindByTheHostPhoneKeepsThePassword() throws Exception {
        String other = "135" + number.substring(3);
        MqttClient phone = new MqttClient("tcp://127.0.0.1:1883", "mqtt" + other + System.nanoTime(), new MemoryPersistence());
        phone.connect();
        byte[] unbind = new JSONObject().put("msgType", "setDevice").put("number", other).toString().getBytes("UTF-8"); // no list: the host phone unbound this one
        // Published again each round, because a message sent before MyMqttService subscribes
        // reaches no one.
        for (long end = System.currentTimeMillis() + 20000; !account(number).getJSONObject("inventory").has("type"); Thread.sleep(200)) { // until MyMqttService has subscribed and cleared the device info
            assertTrue(System.currentTimeMillis() < end);
            phone.publish("mqtt" + number, unbind, 2, false);
            Host.idle();
        }
        phone.disconnect();
        // The password still signs in after the unbinding.
        signOutAndIn(number, "abc123");
    }

    @Test
    public void unregisterIsRefusedWhileDevicesExist() throws Exception {
        // One bound device in the local database is enough for the refusal.
        DbManager.insertDevNode(new ShortcutItem("小明", number, 1, 0, "", ""));
        AccountSecurityActivity security = security();
        security.unregedit_account_rl.performClick();
        assertToast(R.string.unregedit_accont_before_info);
        // No confirmation dialog is created.
        assertNull(security.unregisterDialog);
    }

    @Test
    public void unregisterDeletesTheAccountAndShowsSignIn() throws Exception {
        AccountSecurityActivity security = security();
        security.unregedit_account_rl.performClick();
        security.unregisterDialog.findViewById(R.id.dialog_confirm_btn).performClick();
        waitFor(security::isFinishing);
        assertTrue(Host.follow(security) instanceof LoginActivity);
        assertNull(account(number));
        // The "?" default tells a key set to an empty string apart from one that was removed; both
        // values must be empty.
        assertEquals("", prefs().getString("host_id", "?"));
        assertEquals("", prefs().getString("number", "?"));
    }
}
