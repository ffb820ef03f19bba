/*
 * Drives the real screens under Robolectric against a JSON-RPC server, and reads the codes it
 * sends back from an outbox file. Each test launches through the consent dialog to sign-in. It
 * then registers, signs in or resets a password by clicking through the activities, reading codes
 * with codeSentTo and checking the server side with rpc. waitFor bridges the background server
 * calls and the main looper. The static helpers are shared with AccountSecurityTest.
 */
package com.landavel.antiobsession.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.LoginActivity;
import com.landavel.antiobsession.activity.MainActivity;
import com.landavel.antiobsession.activity.RegeditAcitvity;
import com.landavel.antiobsession.activity.ResetPwdAcitvity;
import com.landavel.antiobsession.activity.WelcomeActivity;
import com.landavel.antiobsession.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.data.AppUtils;

/** Sign-in, registration and password reset through the app's screens, against stubs/jsonrpc_server.py. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Read line by line as tab-separated fields, the third being the recipient and the fourth the
     * message text; the path is relative to the test run's working directory.
     */
    static final File OUTBOX = new File("target/outbox.txt");
    /**
     * nextInt(90000000) plus 10000000 always gives eight digits, so the number has eleven, for
     * example 13910000005 for a draw of 5; a fresh one each test keeps accounts made by earlier
     * tests out of the way.
     */
    String number = "139" + (10000000 + new Random().nextInt(90000000));
    String email = "p" + number + "@example.cn";
    LoginActivity login;

    /** First start: the consent dialog is agreed to, sign-in shows, and the launch's CounterService logs in to the server. */
    @Before
    public void launch() throws Exception {
        login = signInScreen();
    }

    /** The launch's consent agreed to; the sign-in screen shown once the launch's CounterService has the server's token. */
    public static LoginActivity signInScreen() throws Exception {
        WelcomeActivity welcome = (WelcomeActivity) Host.launch();
        welcome.consentDialog.findViewById(R.id.agree_btn).performClick();
        LoginActivity login = (LoginActivity) Host.follow(welcome);
        Host.runServices();
        // rpc sends mqttResult as its auth token, so no server call can be made before this point.
        waitFor(() -> MyApplication.instance.mqttResult != null);
        return login;
    }

    @After
    public void stop() {
        // Both are torn down so the next test's launch starts with no leftover screens or
        // services.
        Host.destroyActivities();
        Host.stopServices();
    }

    @Test
    public void registerCreatesAccountAndOpensMainOnce() throws Exception {
        RegeditAcitvity regedit = openRegedit();
        fillRegedit(regedit, "小明", "abc123", "abc123", codeSentTo(regedit, number));
        // Registration answers asynchronously, so the started activity shows up only after the
        // server replies.
        waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        assertTrue(Host.follow(regedit) instanceof MainActivity);
        JSONObject inventory = account().getJSONObject("inventory");
        assertEquals("小明", inventory.getString("name"));
        assertEquals("abc123", inventory.getString("poc_1_screen"));

        // The same number again: the server refuses it and no second main screen may start.
        regedit = openRegedit();
        fillRegedit(regedit, "小明", "abc123", "abc123", codeSentTo(regedit, number));
        waitForToast(R.string.regedit_error_exsit);
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
    }

    @Test
    public void registerRefusesWrongCodeEmptyNameDifferingPasswordsAndShowsTheTerms() throws Exception {
        RegeditAcitvity regedit = openRegedit();
        String code = codeSentTo(regedit, number);
        // Picks a four-digit code that is never the one sent.
        fillRegedit(regedit, "小明", "abc123", "abc123", code.equals("1000") ? "1001" : "1000");
        assertToast(R.string.input_verify_code_error_info);
        fillRegedit(regedit, "", "abc123", "abc123", code);
        assertToast(R.string.regedit_name_error);
        fillRegedit(regedit, "小明", "abc123", "abc124", code);
        assertToast(R.string.input_new_pwd_error);
        // After the three refusals, the server still has no account with this number.
        assertEquals(0, rpc("host.get", new JSONObject().put("filter", new JSONObject().put("host", number))).getJSONArray("result").length());
        regedit.user_service_agreement.performClick();
        assertEquals(regedit.getString(R.string.user_protocol_titile), ((TextView) regedit.dialog.findViewById(R.id.tv_title)).getText().toString());
        regedit.agreeBtn.performClick();
        assertFalse(regedit.dialog.isShowing());
        regedit.user_service_agreement2.performClick();
        assertEquals(regedit.getString(R.string.privacy_policy), ((TextView) regedit.dialog.findViewById(R.id.tv_title)).getText().toString());
        regedit.disagreeBtn.performClick();
        // Declining the privacy policy closes registration.
        assertTrue(regedit.isFinishing());
    }

    @Test
    public void signInChecksThePasswordOnTheServer() throws Exception {
        createAccount("abc123");
        signIn("abc999");
        waitForToast(R.string.login_pwd_error);
        signIn("abc123");
        assertSignedIn();
    }

    @Test
    public void resetByTextedCodeLetsTheNewPasswordSignIn() throws Exception {
        resetAndSignIn(number);
    }

    @Test
    public void resetByMailedCodeLetsTheNewPasswordSignIn() throws Exception {
        // This phone was signed in to the account before: sign-out keeps its e-mail address.
        Host.app().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("email", email).commit();
        // An account registered earlier whose address holds this one: the reset must leave it alone.
        rpc("host.create", new JSONObject().put("host", "138" + number.substring(3)).put("inventory_mode", 0)
                .put("inventory", new JSONObject().put("poc_1_screen", "abc123").put("poc_1_email", "han" + email)));
        // The mailed address goes into the same field as a phone number would.
        resetAndSignIn(email);
        assertEquals("abc123", rpc("host.get", new JSONObject().put("filter", new JSONObject().put("host", "138" + number.substring(3)))
                .put("selectInventory", "extend")).getJSONArray("result").getJSONObject(0).getJSONObject("inventory").getString("poc_1_screen"));
    }

    @Test
    public void resetRefusesAMissingOrWrongCode() throws Exception {
        createAccount("abc123");
        login.findViewById(R.id.forget_pwd_tv).performClick();
        ResetPwdAcitvity reset = (ResetPwdAcitvity) Host.follow(login);
        reset.number_et.setText(number);
        reset.set_pwd_et.setText("new456");
        reset.set_pwd_again_et.setText("new456");
        reset.comfirm_btn.performClick();
        // Confirming before any code is requested is refused with check_number_hit.
        assertToast(R.string.check_number_hit);
        String code = codeSentTo(reset, number);
        reset.verify_code_et.setText(code.equals("1000") ? "1001" : "1000");
        reset.comfirm_btn.performClick();
        assertToast(R.string.input_verify_code_error_info);
        // A wrong code keeps the screen open and leaves the server password as it was.
        assertFalse(reset.isFinishing());
        assertEquals("abc123", account().getJSONObject("inventory").getString("poc_1_screen"));
    }

    /**
     * to is either the phone number or the e-mail address; the account always starts with this
     * test's number and password abc123.
     */
    void resetAndSignIn(String to) throws Exception {
        createAccount("abc123");
        login.findViewById(R.id.forget_pwd_tv).performClick();
        ResetPwdAcitvity reset = (ResetPwdAcitvity) Host.follow(login);
        reset.number_et.setText(to);
        reset.verify_code_et.setText(codeSentTo(reset, to));
        reset.set_pwd_et.setText("new456");
        reset.set_pwd_again_et.setText("new456");
        reset.comfirm_btn.performClick();
        waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.input_modify_pwd_ok_txt), ShadowToast.getTextOfLatestToast());
        signIn("new456");
        assertSignedIn();
    }

    RegeditAcitvity openRegedit() {
        login.findViewById(R.id.regedit_tv).performClick();
        RegeditAcitvity regedit = (RegeditAcitvity) Host.follow(login);
        regedit.number_et.setText(number);
        return regedit;
    }

    /**
     * Every other field is filled validly and the agreement box is ticked, so only the varied
     * arguments can cause a refusal.
     */
    void fillRegedit(RegeditAcitvity r, String name, String pwd, String pwdAgain, String code) {
        r.name_et.setText(name);
        r.set_pwd_et.setText(pwd);
        r.set_pwd_again_et.setText(pwdAgain);
        r.input_emergency_number_et.setText("13700000000");
        r.input_email_et.setText(email);
        r.verify_code_et.setText(code);
        r.user_service_agreement_cb.setChecked(true);
        r.comfirm_btn.performClick();
    }

    /** Asks the screen for a code (its send view) and reads it from the outbox line to that recipient. */
    String codeSentTo(Activity screen, String to) throws Exception {
        // The registration screen's send view is get_ver_code, and the other screens' is
        // send_ver_code.
        return codeSentTo(screen.findViewById(screen instanceof RegeditAcitvity ? R.id.get_ver_code : R.id.send_ver_code), to);
    }

    /** Clicks the send view and reads the code from the outbox line to that recipient. */
    public static String codeSentTo(View send, String to) {
        // Lines already in the outbox are skipped, so an earlier code sent to the same recipient
        // is never read.
        int before = outbox().size();
        send.performClick();
        waitFor(() -> outbox().stream().skip(before).anyMatch(l -> l.split("\t")[2].equals(to)));
        // reduce keeps the last matching line when several have arrived.
        String line = outbox().stream().skip(before).filter(l -> l.split("\t")[2].equals(to)).reduce((a, b) -> b).get();
        // Matches exactly four digits with no digit on either side, and the loop keeps the last
        // such run. In "12345 then 0427" the answer is 0427, and it is null when there is no
        // match.
        Matcher m = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)").matcher(line.split("\t")[3]);
        String code = null;
        while (m.find()) code = m.group();
        return code;
    }

    void signIn(String pwd) {
        login.number_et.setText(number);
        login.pwd_et.setText(pwd);
        login.findViewById(R.id.login_btn).performClick();
    }

    void assertSignedIn() throws Exception {
        waitFor(login::isFinishing);
        assertTrue(Host.follow(login) instanceof MainActivity);
        // The host_id the app stored must equal the server's hostid for this account.
        assertEquals(account().getString("hostid"), AppUtils.getPrefString(Host.app(), "account", "host_id"));
        assertEquals(email, AppUtils.getPrefString(Host.app(), "account", "email"));
    }

    /** The account as another phone registered it: RegisterTask's host.create. */
    void createAccount(String pwd) throws Exception {
        JSONObject inventory = new JSONObject().put("name", "小明").put("poc_1_screen", pwd).put("poc_1_phone_a", "13700000000").put("poc_1_email", email);
        // getJSONObject("result") throws when the server answers with an error instead, which
        // fails the test at once.
        rpc("host.create", new JSONObject().put("host", number).put("groups", new JSONArray().put(new JSONObject().put("groupid", "2")))
                .put("inventory_mode", 0).put("inventory", inventory)).getJSONObject("result");
    }

    /**
     * Throws when no account has this number.
     */
    JSONObject account() throws Exception {
        return rpc("host.get", new JSONObject().put("filter", new JSONObject().put("host", number)).put("selectInventory", "extend"))
                .getJSONArray("result").getJSONObject(0);
    }

    public static JSONObject rpc(String method, Object params) throws Exception {
        // Builds a JSON-RPC 2.0 request; the reply's message object is returned, not its result.
        JSONObject req = new JSONObject().put("jsonrpc", "2.0").put("method", method).put("params", params)
                .put("auth", MyApplication.instance.mqttResult).put("id", 1);
        return new JSONObject(AppUtils.postJsonRpc(AppUtils.RPC_URL, req.toString())).getJSONObject("message");
    }

    public static List<String> outbox() {
        try {
            // An outbox that has not been written yet reads as empty. Read errors are rethrown
            // unchecked so this can be called inside waitFor's lambdas.
            return OUTBOX.exists() ? Files.readAllLines(OUTBOX.toPath(), StandardCharsets.UTF_8) : List.of();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void assertToast(int text) {
        // Idles first so any toast posted by the click has been shown.
        Host.idle();
        assertEquals(Host.app().getString(text), ShadowToast.getTextOfLatestToast());
    }

    static void waitForToast(int text) {
        // For toasts that appear only after a server reply.
        waitFor(() -> Host.app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Server calls run on their own threads and post to the main looper: idle it until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Twenty seconds of real time, however far the looper clock has advanced.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // Advancing the looper by 200 ms also runs delayed tasks such as timeouts; the short
            // real sleep lets the server threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
