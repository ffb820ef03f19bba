/*
 * Runs the main screen's app update check end to end under Robolectric. serve() writes a version
 * file, and optionally an APK, into a folder that the tests rely on the app fetching from.
 * offered() launches MainActivity and waits until it has built updateDialog. Each test then clicks
 * the static DownloadDialog.confirmButton and polls with await(), which sleeps and runs
 * Host.idle(), until the download's outcome shows in the dialog. signedIn() sets up the shared
 * preferences and the APK bytes before each test, and withdraw() removes the activities and served
 * files afterwards.
 */
package com.landavel.antiobsession.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.MainActivity;
import com.landavel.antiobsession.host.Host;
import com.landavel.antiobsession.view.DownLoadProgressbar;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.dialog.DownloadDialog;
import app.net.AppInstaller;

/** The app update offered on the main screen, downloaded from the download host stand-in (stubs/download_server.py). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * serve() writes "version" and "release_v<version>.apk" here, and withdraw() deletes them
     * again.
     */
    private static final File SERVED = new File("target/downloads/app");
    /**
     * Filled in signedIn() from a Random seeded with 7, so every test serves the same bytes and
     * the cached file can be compared with them byte for byte.
     */
    private final byte[] apk = new byte[300_000];

    @Before
    public void signedIn() throws Exception {
        Field paths = FileProvider.class.getDeclaredField("sCache"); // a new process has no roots of an earlier test's data dir
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // commit() writes synchronously, so these values are stored before any activity is
        // launched.
        Host.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("privacy_agreed", "1").commit();
        Host.app().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("name", "小明")
                .putString("number", "13800138000").putString("host_id", "10101").putString("phone_id", "0011223344556677").commit();
        new Random(7).nextBytes(apk);
    }

    @After
    public void withdraw() {
        Host.destroyActivities();
        // Deletes every name any test may write; deleting a file that is not there just returns
        // false, so it does not matter which test ran.
        for (String name : new String[]{"version", "release_v9.9.1.apk", "release_v9.9.2.apk"}) new File(SERVED, name).delete();
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
        serve("9.9.1", true);
        MainActivity main = offered();
        assertTrue(main.updateDialog.isShowing());
        assertEquals(main.getString(R.string.app_update_found_text), text(R.id.dialog_content, main));
        DownloadDialog.confirmButton.performClick();
        DownLoadProgressbar bar = main.updateDialog.findViewById(R.id.dl_app_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The button is disabled while a download runs (the retry test checks this), so it being
        // enabled again marks the end of the download.
        await(() -> DownloadDialog.confirmButton.isEnabled());
        assertEquals("下载成功！", text(R.id.upgrading_tv, main));
        assertEquals(100, bar.getProgress());
        // The APK is stored under a fixed cache path, whatever version name it was served under.
        assertArrayEquals(apk, Files.readAllBytes(new File(main.getCacheDir(), "vendor/download/app-release.apk").toPath()));
        // The install request is started from the application context and read back from its
        // shadow; it must be a view intent for an APK with a FileProvider content URI and a read
        // grant, so the installer can open the file.
        Intent install = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.landavel.antiobsession.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        // No APK is written for 9.9.2, so the first download fails.
        serve("9.9.2", false);
        MainActivity main = offered();
        DownloadDialog.confirmButton.performClick();
        await(() -> DownloadDialog.confirmButton.isEnabled());
        assertEquals("下载失败！", text(R.id.upgrading_tv, main));
        assertEquals(main.getString(R.string.settings_app_redownload_text), DownloadDialog.confirmButton.getText().toString());
        // The APK exists only from here on, so the retry can succeed.
        Files.write(new File(SERVED, "release_v9.9.2.apk").toPath(), apk);
        DownloadDialog.confirmButton.performClick();
        // This is checked right after the click, with no idle in between, so the click itself must
        // disable the button.
        assertFalse(DownloadDialog.confirmButton.isEnabled()); // one download at a time
        assertEquals(main.getString(R.string.settings_app_downloading_text), text(R.id.upgrading_tv, main));
        // It waits for the button to show the install-now text rather than for it to be enabled
        // again.
        await(() -> main.getString(R.string.settings_app_update_atonce_text).equals(DownloadDialog.confirmButton.getText().toString()));
        assertEquals("下载成功！", text(R.id.upgrading_tv, main));
    }

    @Test
    public void olderVersionOnTheServerOffersNothing() throws Exception {
        serve("0.9.9", false);
        assertEquals("0.9.9", AppInstaller.latestVersion()); // the fetch the main screen makes reaches the stand-in
        MainActivity main = (MainActivity) Host.launch();
        // There is no condition to wait for, so it idles for the full 30 rounds of 100 ms (about 3
        // s) before asserting that no dialog was created.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        assertNull(main.updateDialog);
    }

    private static MainActivity offered() throws InterruptedException {
        MainActivity main = (MainActivity) Host.launch();
        // The dialog is built asynchronously after the launch, so this polls for up to about 30 s.
        await(() -> main.updateDialog != null);
        // Once the offer exists, only the APK, if one was served, stays in the folder.
        new File(SERVED, "version").delete();
        return main;
    }

    private void serve(String version, boolean withApk) throws Exception {
        // mkdirs() does nothing when the folder already exists; the version is written with a
        // trailing newline.
        SERVED.mkdirs();
        Files.write(new File(SERVED, "version").toPath(), (version + "\n").getBytes());
        if (withApk) Files.write(new File(SERVED, "release_v" + version + ".apk").toPath(), apk);
    }

    private static String text(int id, MainActivity main) {
        // Views are looked up inside updateDialog, so this throws a NullPointerException if no
        // dialog was created.
        return ((TextView) main.updateDialog.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of a 100 ms sleep plus Host.idle() (about 30 s); it stops as soon as
        // done returns true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            Host.idle();
        }
        // The condition is checked once more, so running out of rounds fails the test instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }
}
