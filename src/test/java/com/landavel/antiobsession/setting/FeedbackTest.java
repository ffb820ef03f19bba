/*
 * Exercises the feedback screen reached from the main screen's fourth tab: choosing a type, typing
 * text, adding photos through a supplied gallery result, and publishing to a local upload server.
 * The uploaded files are then read back from its directory under target/oss. One test stops that
 * server using the process id in its pid file and restarts it through a script in a finally block,
 * so later tests find it running. Publishing finishes off the main thread, so results are awaited
 * by polling the toast text and the stored directory.
 */
package com.landavel.antiobsession.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.MainActivity;
import com.landavel.antiobsession.activity.setting.SuggestionsFeedbackActivity;
import com.landavel.antiobsession.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Feedback from the settings tab: type, text, gallery photos, upload to the OSS stand-in (stubs/oss_server.py). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedbackTest {
    /**
     * The upload server writes each feedback's files here; names start with the account number and
     * an underscore, which is how tests pick out their own.
     */
    private static final File STORED = new File("target/oss/feedback/feedback");

    @Before
    public void signedIn() {
        Host.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("privacy_agreed", "1").commit();
        Host.app().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("name", "小明")
                .putString("number", "13900139011").putString("host_id", "10101").putString("phone_id", "0011223344556677").commit();
    }

    @After
    public void firstTabAgain() {
        // currentTab is static and outlives the activity. Opening feedback leaves it on the
        // settings tab, so it is set back to 0 for the next test.
        MainActivity.currentTab = 0;
        Host.destroyActivities();
    }

    @Test
    public void feedbackWithTwoPhotosIsStoredAndReported() throws Exception {
        // Files from earlier runs are deleted first so the count of three below counts only this
        // upload; listFiles gives null when the directory is missing.
        File[] old = STORED.listFiles((d, n) -> n.startsWith("13900139011_"));
        for (File f : old == null ? new File[0] : old) f.delete();
        SuggestionsFeedbackActivity screen = openFeedback();
        // Position 1 of the type list is the type whose label the stored text is expected to start
        // with.
        touch(screen.findViewById(R.id.feed_type_rv), 1, false);
        screen.content_et.setText("锁屏后无法解锁");
        // The counter shows characters typed out of 100; the text set here is seven characters.
        assertEquals("7/100", screen.publish_num_tv.getText().toString());
        // Each picked file is kept so its bytes can be compared with what the server stored.
        File a = pick(screen, "a", 0xFFFF0000), b = pick(screen, "b", 0xFF0000FF);
        assertEquals("2/3", screen.pic_num.getText().toString());
        screen.findViewById(R.id.publish_btn).performClick();
        awaitToast();
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
        // A successful upload finishes the screen.
        assertTrue(screen.isFinishing());
        // Files may appear after the toast, so this polls up to ten seconds for all three.
        for (int i = 0; i < 100 && count() < 3; i++) Thread.sleep(100);
        File[] stored = STORED.listFiles((d, n) -> n.startsWith("13900139011_"));
        assertEquals(3, stored.length);
        for (File f : stored) {
            String n = f.getName();
            // The text file holds the type label, a newline and the content. The image ending _0
            // is the first photo picked, and the other is the second.
            if (n.endsWith(".txt")) assertEquals(screen.getString(R.string.feedback_type_problem) + "\n锁屏后无法解锁", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            else assertArrayEquals(Files.readAllBytes((n.endsWith("_0.jpg") ? a : b).toPath()), Files.readAllBytes(f.toPath()));
        }
    }

    @Test
    public void stoppedStorageReportsFailure() throws Exception {
        // The server process is found from its pid file and destroyed if it is still alive; the
        // finally block restarts it and waits for the script to exit.
        ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(new File("target/oss_server.pid").toPath())).trim())).ifPresent(ProcessHandle::destroy);
        try {
            // Waits up to five seconds for the port to close, so the publish meets a stopped
            // server.
            for (int i = 0; i < 50 && listening(); i++) Thread.sleep(100);
            SuggestionsFeedbackActivity screen = openFeedback();
            screen.content_et.setText("无法连接");
            screen.findViewById(R.id.publish_btn).performClick();
            awaitToast();
            assertEquals("反馈提交失败", ShadowToast.getTextOfLatestToast());
            // On failure the screen stays open so the feedback can be sent again.
            assertFalse(screen.isFinishing());
        } finally {
            new ProcessBuilder("bash", "scripts/stubs.sh").inheritIO().start().waitFor();
        }
    }

    @Test
    public void aFourthPhotoCannotBeAddedAndLongPressRemovesOne() throws Exception {
        SuggestionsFeedbackActivity screen = openFeedback();
        for (int i = 0; i < 3; i++) pick(screen, "p" + i, 0xFF00FF00);
        assertEquals("3/3", screen.pic_num.getText().toString());
        RecyclerView pics = screen.findViewById(R.id.pic_rv);
        while (shadowOf(screen).getNextStartedActivityForResult() != null) ;
        // With three photos every cell shows a photo, and tapping one opens no picker.
        for (int i = 0; i < 3; i++) touch(pics, i, false);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        touch(pics, 0, true);
        assertEquals("2/3", screen.pic_num.getText().toString());
        // The list keeps three entries after removal, with a null last one acting as the empty add
        // slot.
        assertEquals(3, screen.picList.size());
        assertNull(screen.picList.get(2));
        // Tapping that empty slot opens the picker again.
        touch(pics, 2, false);
        assertNotNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    private static SuggestionsFeedbackActivity openFeedback() {
        MainActivity main = (MainActivity) Host.launch();
        ((RadioButton) main.table.getChildAt(3)).performClick();
        Host.idle();
        main.findViewById(R.id.suggestions_setting_ll).performClick();
        return (SuggestionsFeedbackActivity) Host.follow(main);
    }

    /** The gallery's part: answers the picker the app opened with a file URI of a small image. */
    private static File pick(SuggestionsFeedbackActivity screen, String name, int color) throws Exception {
        // The last entry of picList is the add slot, and tapping it opens the gallery picker.
        touch(screen.findViewById(R.id.pic_rv), screen.picList.size() - 1, false);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(53, request.requestCode);
        File file = new File(Host.app().getExternalFilesDir(null), name + ".jpg");
        // An 8 by 8 bitmap filled with one colour is written as a JPEG, so each photo has
        // distinct, known bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is handed back with the picker's own request intent, so the screen treats it
        // as the answer to that request.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.idle();
        return file;
    }

    private static void touch(RecyclerView list, int position, boolean longPress) {
        Host.idle();
        // Position is looked up in the layout manager, so the item must be laid out; otherwise
        // item is null and the next line throws.
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Between down and up, the looper advances past the long-press timeout so the pending
        // long-click check fires.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    private static void awaitToast() throws InterruptedException {
        // String.valueOf turns a missing toast into the text "null" instead of throwing. The
        // shared prefix matches both the success and failure texts, and polling stops after thirty
        // seconds.
        for (int i = 0; i < 300 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("反馈提交"); i++) {
            Thread.sleep(100);
            Host.idle();
        }
    }

    private static int count() {
        File[] f = STORED.listFiles((d, n) -> n.startsWith("13900139011_"));
        // A missing directory counts as zero files.
        return f == null ? 0 : f.length;
    }

    private static boolean listening() {
        // True only if a TCP connection to the upload server's local port opens; any failure
        // counts as not listening.
        try (Socket s = new Socket("127.0.0.1", 10380)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
