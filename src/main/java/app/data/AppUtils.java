/*
 * Static helpers shared across the app: SharedPreferences accessors, lookups in the device and
 * scene lists of MyApplication.instance, JSON-RPC calls to one fixed server, and bitmap, file and
 * hashing utilities. Most remote operations go through rpc, which builds the request envelope,
 * runs it on a new thread and reports through a Handler using what codes the caller chooses.
 * postJsonRpc wraps the HTTP status and the reply into one JSON string. Every request except
 * user.login carries MyApplication.instance.mqttResult as auth, so the other calls depend on
 * whatever that field holds when their thread builds the request.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.landavel.antiobsession.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.db.DbManager;
import app.model.ItemGroup;
import app.model.ShortcutItem;
import app.util.InputValidator;
import app.net.HostHwUpdateTask;
import app.net.HostNotesUpdate;
import app.net.HostInventoryUpdate;
import app.net.HostTypeResetTask;

public class AppUtils {
    /**
     * Endpoint for every call made through rpc; the app.net tasks post to the same address written
     * out literally.
     */
    public static final String RPC_URL = "http://jsonrpc.example:10351//api_jsonrpc.php";
    /**
     * Account used only by loginZabbix; RPC_USER_ID is the user that updateEmailUser and
     * updateSmsAction modify.
     */
    public static final String RPC_USER = "Admin", RPC_PASSWORD = "zabbix", RPC_USER_ID = "1";
    /**
     * Static and shared app-wide; setHandler replaces whatever was stored before.
     */
    public static Handler handler;
    /**
     * Map from number to host id, filled by matchDevHostId; a plain static HashMap with no
     * locking.
     */
    public static Map<String, String> devHostIds = new HashMap<>();

    /**
     * A missing key reads as the empty string, and getPrefInt and getPrefLong likewise fall back
     * to 0. Each call opens the named preferences file in private mode.
     */
    public static String getPrefString(Context c, String file, String key) {
        return c.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * apply() updates the in-memory value at once but writes to disk asynchronously, so a read
     * straight afterwards already sees the new value.
     */
    public static void putPrefString(Context c, String file, String key, String value) {
        c.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int getPrefInt(Context c, String file, String key) {
        return c.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putPrefInt(Context c, String file, String key, int value) {
        c.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static long getPrefLong(Context c, String file, String key) {
        return getPrefLongOrDefault(c, file, key, 0L);
    }

    /**
     * Passing a sentinel default such as -1 lets callers tell an unset key from a stored 0.
     */
    public static long getPrefLongOrDefault(Context c, String file, String key, long def) {
        return c.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, def);
    }

    public static void putPrefLong(Context c, String file, String key, long value) {
        c.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static void putPrefBoolean(Context c, String file, String key, boolean value) {
        c.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Linear scan that returns the first device whose number equals the argument, skipping devices
     * with a null number; returns null when the list is null or nothing matches.
     */
    public static ShortcutItem findDevByNumber(String number) {
        List<ShortcutItem> devs = MyApplication.instance.devices;
        if (devs != null) {
            for (ShortcutItem d : devs) {
                if (d.number != null && d.number.equals(number)) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as findDevByNumber, but on the name field.
     */
    public static ShortcutItem findDevByName(String name) {
        List<ShortcutItem> devs = MyApplication.instance.devices;
        if (devs != null) {
            for (ShortcutItem d : devs) {
                if (d.name != null && d.name.equals(name)) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first device with bindType 1; if several devices have it, list order decides
     * which one wins.
     */
    public static ShortcutItem findDefaultDev() {
        List<ShortcutItem> devs = MyApplication.instance.devices;
        if (devs != null) {
            for (ShortcutItem d : devs) {
                if (d.bindType == 1) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * number must not be null, because equals is called on it; each scene info is matched by its
     * name field against the number.
     */
    public static ItemGroup findDevSceneInfo(String number) {
        List<ItemGroup> infos = MyApplication.instance.devSceneInfos;
        if (infos != null) {
            for (ItemGroup g : infos) {
                if (number.equals(g.name)) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Example: [a, b, c] becomes a##b##c; both an empty list and null give an empty string.
     */
    public static String joinHashSeparated(List<String> items) {
        return items == null ? "" : TextUtils.join("##", items);
    }

    /** Stores the lock state of the device with that number in its t_dev row (lock_state). */
    public static void setDevLockState(String number, boolean locked) {
        // Nothing is written when no device has this number; the in-memory object is changed first
        // so that updateDevNode stores the new state.
        ShortcutItem dev = findDevByNumber(number);
        if (dev != null) {
            dev.locked = locked;
            DbManager.updateDevNode(dev);
        }
    }

    /**
     * A later call for the same number replaces the earlier host id.
     */
    public static void matchDevHostId(String number, String hostId) {
        devHostIds.put(number, hostId);
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    /** Returns {"code":HTTP status,"message":reply JSON}. */
    public static String postJsonRpc(String url, String body) throws Exception {
        // Both timeouts are 10 s. A stalled connect or read throws to the caller, and rpc and the
        // tasks turn that into their failure code.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json-rpc");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        int code = conn.getResponseCode();
        // Statuses of 400 and above carry their body on the error stream; getErrorStream can
        // return null, which leaves reply empty.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        String reply = in == null ? "" : new String(readAll(in), "UTF-8");
        conn.disconnect();
        JSONObject result = new JSONObject();
        result.put("code", code);
        // Only a reply that starts with { after trimming is parsed as an object. Anything else,
        // such as an empty body or an HTML page, is kept as a plain string, and a body that starts
        // with { but is malformed throws JSONException. Example: status 200 with {"result":[]}
        // gives {"code":200,"message":{"result":[]}}.
        result.put("message", reply.trim().startsWith("{") ? new JSONObject(reply) : reply);
        return result.toString();
    }

    /**
     * Non-strict form: an error object in the reply still yields the ok code.
     */
    private static void rpc(String method, Object params, Handler h, int ok, int fail, Object tag) {
        rpc(method, params, h, ok, fail, tag, false);
    }

    /** Runs a JSON-RPC call on its own thread; replies ok with the reply (or tag) as obj, fail on error (strict: also on an error reply). */
    private static void rpc(final String method, final Object params, final Handler h, final int ok, final int fail, final Object tag, final boolean strict) {
        // Each call starts a fresh thread with no ordering between calls, so two updates to the
        // same host may reach the server in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    JSONObject json = new JSONObject();
                    json.put("jsonrpc", "2.0");
                    json.put("method", method);
                    json.put("params", params);
                    // user.login is sent without the auth field; every other method carries
                    // mqttResult as it reads at this moment.
                    if (!"user.login".equals(method)) json.put("auth", MyApplication.instance.mqttResult);
                    json.put("id", 2);
                    msg.obj = postJsonRpc(RPC_URL, json.toString());
                    // In strict mode, message must be a JSON object. A plain-string message makes
                    // getJSONObject throw, which lands in the catch and also gives fail. Example:
                    // {"code":200,"message":{"error":{}}} gives fail, while
                    // {"message":{"result":[]}} gives ok.
                    msg.what = strict && new JSONObject((String) msg.obj).getJSONObject("message").has("error") ? fail : ok;
                } catch (Exception e) {
                    Log.e("app_network", method + ":" + e.getMessage());
                    msg.what = fail;
                }
                // A non-null tag replaces the reply even on failure, so the handler then never
                // sees the server response.
                if (tag != null) msg.obj = tag;
                // A what of 0 means the caller wants no message for that outcome; loginZabbix, for
                // instance, passes 0 as fail, so login errors are only logged.
                if (h != null && msg.what != 0) h.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Wraps the inventory fields into host.update params for hostId; every such update sets
     * inventory_mode to 0.
     */
    private static JSONObject hostUpdate(String hostId, JSONObject inventory) throws Exception {
        return new JSONObject().put("hostid", hostId).put("inventory_mode", 0).put("inventory", inventory);
    }

    /**
     * Replies 99 with the wrapped reply on success; a failure is only logged because fail is 0.
     */
    public static void loginZabbix(Handler h) {
        try {
            rpc("user.login", new JSONObject().put("user", RPC_USER).put("password", RPC_PASSWORD), h, 99, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If InputValidator accepts the argument as an email, the call searches the inventory's
     * poc_1_email field; otherwise the host name must match exactly. Replies 107 on any HTTP reply
     * and 106 on an exception.
     */
    public static void queryDevStatus(String number, Handler h) {
        try {
            JSONObject params = new JSONObject().put("output", new JSONArray().put("hostid"))
                    .put("selectInventory", new JSONArray().put("name").put("poc_1_screen").put("poc_1_phone_a").put("poc_1_email"));
            if (InputValidator.isEmail(number)) params.put("searchInventory", new JSONObject().put("poc_1_email", number));
            else params.put("filter", new JSONObject().put("host", new JSONArray().put(number)));
            rpc("host.get", params, h, 107, 106, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the inventory contact field for the number and replies 133; failures send nothing
     * because fail is 0.
     */
    public static void requestDevInfo(String number, Handler h) {
        try {
            rpc("host.get", new JSONObject().put("output", new JSONArray().put("hostid"))
                    .put("selectInventory", new JSONArray().put("tag").put("serialno_a").put("contact"))
                    .put("searchInventory", new JSONObject().put("contact", number)), h, 133, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strict mode: an error object in the reply also gives 106, so 105 means the server took the
     * new poc_1_screen value.
     */
    public static void sendLoginCode(Context c, String hostId, String password, Handler h) {
        try {
            rpc("host.update", hostUpdate(hostId, new JSONObject().put("poc_1_screen", password)), h, 105, 106, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the host itself. Replies 125 on any reply, even an error reply, and 126 only on an
     * exception.
     */
    public static void updateHostNameRequest(String hostId, String newNumber, Handler h) {
        try {
            rpc("host.update", new JSONObject().put("hostid", hostId).put("host", newNumber), h, 125, 126, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both JSON strings go into inventory. When newNumber is non-null, the same request also
     * renames the host and sets contact; getJSONObject finds the inventory because hostUpdate has
     * already placed it. Passing null leaves the name and contact unchanged.
     */
    public static void changePhoneNumberUpdate(String hostId, String devListJson, String allDevicesJson, String newNumber, Handler h) {
        try {
            JSONObject params = hostUpdate(hostId, new JSONObject().put("host_networks", devListJson).put("poc_1_notes", allDevicesJson));
            if (newNumber != null) params.put("host", newNumber).getJSONObject("inventory").put("contact", newNumber);
            rpc("host.update", params, h, 1012, 1013, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget: there is no handler and both codes are 0, so the result is never reported.
     * devType 1 is sent as type host and any other value as slave.
     */
    public static void reportLockState(String hostId, String lockState, int devType) {
        try {
            rpc("host.update", hostUpdate(hostId, new JSONObject().put("tag", lockState).put("type", devType == 1 ? "host" : "slave")), null, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateDevInfo(String hostId, String hwCode, String devListJson, String state, int devType, Handler h) {
        // Runs HostHwUpdateTask on a new thread; any reply to h comes from that task, not from
        // rpc.
        new Thread(new HostHwUpdateTask(hwCode, state, hostId, devListJson, devType, h)).start();
    }

    public static void updateDevData(String hostId, String allDevicesJson, Handler h) {
        // This helper and the two below start app.net tasks on new threads and hand each one its
        // handler, bypassing rpc.
        new Thread(new HostNotesUpdate(hostId, allDevicesJson, h)).start();
    }

    public static void updateDefaultDevData(String hostId, String defaultDevJson, Handler h) {
        new Thread(new HostInventoryUpdate(hostId, defaultDevJson, h)).start();
    }

    public static void updateUserInfo(String hostId, String type, Handler h) {
        new Thread(new HostTypeResetTask(type, hostId, h)).start();
    }

    public static void updateEmailUser(String email, Handler h) {
        try {
            // Sets the media list of user RPC_USER_ID to a single entry with mediatypeid 1 and
            // this address; both codes are 0, so h never gets a message.
            rpc("user.update", new JSONObject().put("userid", RPC_USER_ID).put("user_medias", new JSONArray().put(new JSONObject()
                    .put("mediatypeid", "1").put("sendto", new JSONArray().put(email)))), h, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateSmsAction(String actionId, String subject, String message, String mediaTypeId, Handler h) {
        try {
            // Builds one message operation addressed to user RPC_USER_ID with the given subject,
            // text and media type; it replaces the action's operations list, and both codes are 0,
            // so nothing is reported.
            JSONObject op = new JSONObject().put("operationtype", 0)
                    .put("opmessage", new JSONObject().put("default_msg", 0).put("subject", subject).put("message", message).put("mediatypeid", mediaTypeId))
                    .put("opmessage_usr", new JSONArray().put(new JSONObject().put("userid", RPC_USER_ID)));
            rpc("action.update", new JSONObject().put("actionid", actionId).put("operations", new JSONArray().put(op)), h, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sets the trigger on the server host; replies 2000 with the channel as obj. */
    public static void sendSms(String hostId, String channel, Handler h) {
        try {
            // ok and fail are both 2000 and channel is the tag, so the handler always gets 2000
            // with channel as obj and cannot tell success from failure.
            rpc("host.update", hostUpdate(hostId, new JSONObject().put("tag", channel)), h, 2000, 2000, channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetSendSms(String hostId, Handler h) {
        try {
            // Clears the tag that sendSms set; the result is not reported.
            rpc("host.update", hostUpdate(hostId, new JSONObject().put("tag", "")), h, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int randomInRange(int min, int max) {
        // Both ends are inclusive: randomInRange(3, 5) is 3 + nextInt(3), giving 3, 4 or 5. max
        // must be at least min, or nextInt gets a bound that is not positive and throws.
        return min + new Random().nextInt(max - min + 1);
    }

    /**
     * An empty charset, ecLevel or margin leaves that hint unset, so the encoder default applies.
     * Dark modules take the pixel at the same position in blackBitmap, scaled to width by height,
     * or else colorBlack; light modules take colorWhite. A logo is scaled to logoPercent of each
     * side and centred: width 400 with 0.2 gives an 80-pixel logo drawn at 160. Any exception
     * returns null.
     */
    public static Bitmap createQrCode(String content, int width, int height, String charset, String ecLevel, String margin,
                                      int colorBlack, int colorWhite, Bitmap logo, float logoPercent, Bitmap blackBitmap) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            if (!TextUtils.isEmpty(charset)) hints.put(EncodeHintType.CHARACTER_SET, charset);
            if (!TextUtils.isEmpty(ecLevel)) hints.put(EncodeHintType.ERROR_CORRECTION, ecLevel);
            if (!TextUtils.isEmpty(margin)) hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            if (blackBitmap != null) blackBitmap = Bitmap.createScaledBitmap(blackBitmap, width, height, false);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    pixels[y * width + x] = matrix.get(x, y) ? (blackBitmap != null ? blackBitmap.getPixel(x, y) : colorBlack) : colorWhite;
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo != null) {
                // createBitmap from a pixel array returns an immutable bitmap, so a mutable copy
                // is needed before a Canvas can draw on it.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                int lw = (int) (width * logoPercent), lh = (int) (height * logoPercent);
                new Canvas(bitmap).drawBitmap(Bitmap.createScaledBitmap(logo, lw, lh, true), (width - lw) / 2f, (height - lh) / 2f, null);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeResourceBitmap(Context c, int resId) {
        return BitmapFactory.decodeResource(c.getResources(), resId);
    }

    /**
     * Works on a mutable ARGB_8888 copy and leaves src untouched; only pixels equal to color in
     * all four channels, alpha included, become transparent.
     */
    public static Bitmap removeColor(Bitmap src, int color) {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == color) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    /** A copy of the view's drawing cache, which the view may recycle. */
    public static Bitmap trimBitmap(Bitmap src) {
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight());
    }

    public static void shareImage(Context c, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start the chooser.
        c.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String getChineseDate() {
        // Formats MyApplication.instance.currentTime rather than the device clock, using the
        // default locale and time zone.
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(MyApplication.instance.currentTime));
    }

    public static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            // Lower-case hex with two digits per byte, so the result is always 32 characters; null
            // is hashed as empty input, and any exception gives the empty string.
            for (byte b : MessageDigest.getInstance("MD5").digest(data == null ? new byte[0] : data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Board firmware image from assets/ota.bin; empty when absent. */
    public static byte[] readOtaFile(Context c) {
        try (InputStream in = c.getAssets().open("ota.bin")) {
            return readAll(in);
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static void saveLog(Context c, String text) throws IOException {
        // Appends one line per call, prefixed with a local timestamp, to log.txt in the app's
        // files directory; the file is created on first use.
        try (FileWriter w = new FileWriter(new File(c.getFilesDir(), "log.txt"), true)) {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text + "\n");
        }
    }

    /**
     * Reads until read returns a count that is not positive, then returns everything collected;
     * the stream is not closed here, so the caller owns closing it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
