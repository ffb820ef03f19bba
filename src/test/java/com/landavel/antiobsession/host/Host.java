/*
 * Plays Android's part for tests under Robolectric. start() and follow() build activities from the
 * intents the app starts and record their controllers in CONTROLLERS. back(), destroyFinished()
 * and destroyActivities() later drive those lifecycles from that map. runServices() does the same
 * for started services, keeping one controller per class in services until stopServices(), and
 * resets them when a new test's Application appears. The board helpers change the shadow
 * UsbManager and broadcast attach or detach. Most helpers idle the main looper first so posted
 * work has run.
 */
package com.landavel.antiobsession.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.board.LockBoard;

import app.data.AppUtils;
import app.db.DbManager;
import app.model.ShortcutItem;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's part of running the app under Robolectric, as Android would do it: the launcher
 * activity named by the manifest is started, activities that the app starts are brought up, the
 * main looper is idled. Screens can be written to PNG files under target/screens/.
 */
public final class Host {
    private Host() {
    }

    /**
     * Robolectric's Application for the current test; runServices compares against it to see that
     * a new test has begun.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the manifest's launcher activity and follows the activities it starts. */
    public static Activity launch() {
        Application app = app();
        // A package with no launcher activity gives a null intent, and start then returns null.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity of the intent, then every activity started from it, and returns the last. */
    public static Activity start(Intent intent) {
        Activity activity = null;
        while (intent != null) {
            try {
                // The intent must name its component explicitly; the class is loaded by name and
                // must be an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup drives the new activity through create, start and resume.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                activity = controller.get();
                CONTROLLERS.put(activity, controller);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Idling lets the new activity's posted work run, so an activity it starts at once is
            // picked up in the same loop.
            idle();
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * Keyed by activity, so back and the destroy helpers can find each activity's controller.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    /** Android's part after an activity finishes: it is paused, stopped and destroyed. */
    public static void destroyFinished(Activity activity) {
        idle();
        // Only a finishing activity is destroyed, and its entry is removed so destroyActivities
        // does not destroy it twice.
        if (activity.isFinishing()) CONTROLLERS.remove(activity).pause().stop().destroy();
        idle();
    }

    /** The end of the process after a test: the activities still there are destroyed (so they leave EventBus, which outlives the test). */
    public static void destroyActivities() {
        // A copy is iterated because the map is cleared after the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(CONTROLLERS.values())) {
            // The state is checked from highest down, so each activity takes only the steps it
            // still needs: a resumed one is paused, stopped and destroyed, while a stopped one, at
            // CREATED, is only destroyed.
            androidx.lifecycle.Lifecycle.State s = ((androidx.lifecycle.LifecycleOwner) c.get()).getLifecycle().getCurrentState();
            if (s.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) c.pause();
            if (s.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) c.stop();
            if (s.isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)) c.destroy();
        }
        CONTROLLERS.clear();
    }

    /** Android's part when an activity finishes over another: the one below gets the result it asked for and comes back to the front. */
    public static void back(Activity below, Activity finished) {
        idle();
        try {
            // Hands the finished activity's code and data to the one below; a RuntimeException
            // from this is ignored, so back also serves activities not started for a result.
            shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
        }
        destroyFinished(finished);
        // Pausing and resuming runs the lower activity's onPause and onResume, as happens when it
        // returns to the front.
        CONTROLLERS.get(below).pause().resume();
        idle();
    }

    /** A finger's tap on the row at position of a list. */
    public static void tap(RecyclerView list, int position) {
        idle();
        // The row must be laid out; for a row off screen findViewByPosition returns null and this
        // throws.
        View item = list.getLayoutManager().findViewByPosition(position);
        // The row's centre in the list's own coordinates; for example, a row at left 0, top 0, 720
        // wide and 100 high gives 360, 50.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart go through the list's touch handling, so
        // item touch listeners fire where performClick would bypass them.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Follows the activities started since the last call; returns the last one, or the given one. */
    public static Activity follow(Activity current) {
        idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        // With nothing new started, the current activity is returned unchanged.
        return next == null ? current : start(next);
    }

    /**
     * One controller per service class, in creation order; stopServices destroys them in reverse.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * The Application whose services are in the map; a different one means a new test.
     */
    private static Application servicesOf;

    /** Android's part of startService: creates each service the app started (once) and delivers each start to it. */
    public static void runServices() throws ClassNotFoundException {
        if (servicesOf != app()) {
            // Services from an earlier test are destroyed before this test's start.
            stopServices(); // those an earlier test left running end with its process: their threads and statics go
            servicesOf = app();
            bindMqttService();
        }
        idle();
        // Each recorded start is taken in turn, idling after each so that starts made during one
        // are handled in the same loop.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; idle()) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                // A service class is created only on its first start; later starts reuse the same
                // controller.
                services.put(name, c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            // Delivers the start with flags 0 and start id 1 each time.
            c.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Android's part of stopSelf, which Robolectric's shadow only records: the service is destroyed on the main thread right after. */
    @Implements(Service.class)
    public static class SelfStoppingService extends ShadowService {
        @RealObject
        Service service;

        @Implementation
        protected void stopSelf() {
            super.stopSelf();
            // Posted rather than run at once, so the service is destroyed after stopSelf has
            // returned.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Map.Entry<String, ServiceController<? extends Service>> e : services.entrySet()) {
                    // Matched by identity; the loop returns right after the removal, so the map is
                    // not iterated after it changes.
                    if (e.getValue().get() == service) {
                        services.remove(e.getKey()).destroy();
                        return;
                    }
                }
            });
        }
    }

    /** Android's part of binding Paho's MqttService (MqttAndroidClient.connect binds it): one instance, started ones go to it too. */
    static void bindMqttService() {
        Intent intent = new Intent(app(), MqttService.class);
        // The service is created here and its binder registered for bindService on this component,
        // so binding reaches this one instance.
        ServiceController<MqttService> c = Robolectric.buildService(MqttService.class, intent).create();
        // Stored under its class name, so runServices hands started intents for MqttService to
        // this instance too.
        services.put(MqttService.class.getName(), c);
        shadowOf(app()).setComponentNameAndServiceForBindService(intent.getComponent(), c.get().onBind(intent));
    }

    /** Ends the run of the services: destroys those runServices created, last first (their statics are reset as in a new process). */
    public static void stopServices() {
        List<ServiceController<? extends Service>> all = new ArrayList<>(services.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            all.get(i).destroy();
        }
        services.clear();
        idle();
    }

    /** Delivers a broadcast as the system would (to the manifest's and the registered receivers), then the starts it caused. */
    public static void broadcast(String action) throws ClassNotFoundException {
        app().sendBroadcast(new Intent(action));
        runServices();
    }

    /** Plugs the stand-in lock board in as Android does: listed by UsbManager with permission granted, USB_DEVICE_ATTACHED sent, the starts it causes run. */
    public static LockBoard attachBoard() throws ClassNotFoundException {
        // Set as LockBoard.attached before anything runs, so code that looks up the board finds
        // this one.
        LockBoard board = LockBoard.attached = new LockBoard();
        // true grants USB permission for the device.
        shadowOf(app().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(board.device, true);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, board.device));
        runServices();
        return board;
    }

    /** This phone bound to the lock board as BindHostDeviceActivity binds it (a t_dev row under the account's number titled with the board's code, its scene group), with the scenes given added; then the board is attached. */
    public static LockBoard bindToBoard(String name, String... scenes) throws Exception {
        MyApplication app = MyApplication.instance;
        // The device is stored under the number in the account preferences, so that preference
        // must be set first.
        ShortcutItem dev = new ShortcutItem(name, AppUtils.getPrefString(app, "account", "number"), 1, 0, LockBoard.HW_CODE, "");
        dev.items.addAll(Arrays.asList(scenes));
        DbManager.insertDevNode(dev);
        // The app reloads its devices from the database before the scene group is built for name.
        app.reloadDevices();
        app.makeDevSceneInfo(name);
        return attachBoard();
    }

    /** Unplugs the lock board: gone from UsbManager, its transfers fail, USB_DEVICE_DETACHED sent. */
    public static void detachBoard() {
        // Assumes a board is attached; with none, board is null and the removal below throws.
        LockBoard board = LockBoard.attached;
        LockBoard.attached = null;
        shadowOf(app().getSystemService(UsbManager.class)).removeUsbDevice(board.device);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, board.device));
        idle();
    }

    /** Draws the activity and the dialog shown over it into target/screens/name.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; for the configured 360 by 640 dp at
        // xhdpi that is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // A translucent black layer darkens the activity under the dialog.
            canvas.drawColor(Color.argb(100, 0, 0, 0));
            canvas.save();
            // Centres the dialog; a 600 by 400 dialog over 720 by 1280 is drawn at 60, 440.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, and its folders are created if missing.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
