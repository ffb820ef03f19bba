/*
 * Fetches the latest version string, downloads the release APK in blocks, then opens the system
 * installer on it. startDownload picks and creates the target directory, stores it in the static
 * downloadDir, sets the static downloading flag and starts DownloadThread. That thread starts
 * DownloadBlockThread workers, polls their downloaded and finished fields once a second, and
 * reports to the caller's handler with what 1201 for progress, 1200 for success and 1203 for
 * errors. installApk reads downloadDir, so it relies on startDownload having run first; clearing
 * downloading from any thread stops the polling loop and skips the install.
 */
package app.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import app.screenshot.DownloadBlockThread;
import app.util.DeviceUtils;

public class AppInstaller {
    /**
     * Shared by every download. It is cleared on any caught error, and both the poll loop and the
     * install step check it.
     */
    public static boolean downloading = true;
    public static String downloadDir = "";

    /**
     * From N onward the file is shared through a FileProvider content URI with a read grant.
     * setFlags replaces the flag added above, which is why NEW_TASK is repeated in that call.
     */
    public static void installApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(downloadDir, "app-release.apk");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = FileProvider.getUriForFile(context, "com.landavel.antiobsession.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static class DownloadThread extends Thread {
        public String url;

        public int threadCount;

        public String saveDir;

        public Handler handler;

        public long blockSize;

        public Context context;

        public DownloadThread(String url, int threadCount, String saveDir, Handler handler, Context context) {
            this.url = url;
            this.threadCount = threadCount;
            this.saveDir = saveDir;
            this.handler = handler;
            this.context = context;
        }

        @Override
        public void run() {
            Message msg;
            int i;
            try {
                URL httpUrl = new URL(url);
                Log.d("--AppData----", "download file http path:" + url);
                URLConnection conn = httpUrl.openConnection();
                long fileSize = conn.getContentLength();
                // getContentLength returns -1 when the length is unknown, so both unknown-length
                // and empty files are reported as error 1203 before any worker starts.
                if (fileSize <= 0L) {
                    Message message = new Message();
                    message.what = 1203;
                    message.obj = "down error";
                    this.handler.sendMessage(message);
                    return;
                }
                // Ceiling division makes the blocks cover the whole file: fileSize 10 with
                // threadCount 3 gives 4, so blocks of 4, 4 and 2. A threadCount of 0 would throw
                // ArithmeticException, which none of the catches below handle.
                this.blockSize = (fileSize % this.threadCount == 0L) ? (fileSize / this.threadCount) : (fileSize / this.threadCount + 1L);
                Log.d("--AppData----", "fileSize:" + fileSize + "  blockSize:" + this.blockSize);
                DownloadBlockThread[] threads = new DownloadBlockThread[this.threadCount];
                Log.d("--AppData----", "threads.length:" + threads.length);
                File file = new File(this.saveDir, "app-release.apk");
                for (i = 0; i < threads.length; i++) {
                    // The block numbers passed to the workers are one-based.
                    threads[i] = new DownloadBlockThread(httpUrl, file, this.blockSize, i + 1, this.handler);
                    threads[i].setName("Thread:" + i);
                    threads[i].start();
                }
                boolean finished = false;
                // finished is reset to true on each pass and set back to false by any unfinished
                // worker, so the loop ends only when every worker reports finished or when
                // downloading is cleared.
                while (!finished && downloading) {
                    long downloadedAllSize = 0L;
                    finished = true;
                    int progress = 0;
                    for (int j = 0; j < threads.length; j++) {
                        downloadedAllSize += threads[j].downloaded;
                        if (!threads[j].finished)
                            finished = false;
                    }
                    Message message = new Message();
                    message.obj = "setProgress";
                    // Computed in long before the cast so the multiply cannot overflow: 5,000,000
                    // of 20,000,000 bytes gives 25. The pass that sees all workers finished still
                    // sends its progress message before the loop exits.
                    progress = (int) (downloadedAllSize * 100L / fileSize);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("type", "setProgress");
                    map.put("progress", Integer.valueOf(progress));
                    message.obj = map;
                    message.what = 1201;
                    this.handler.sendMessage(message);
                    Thread.sleep(1000L);
                }
                // Skips the install and the success message if downloading was cleared while
                // polling.
                if (downloading) {
                    installApk(this.context);
                    msg = new Message();
                    msg.obj = "down success";
                    msg.what = 1200;
                    this.handler.sendMessage(msg);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                msg = new Message();
                msg.what = 1203;
                msg.obj = "down error";
                downloading = false;
                this.handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                msg = new Message();
                msg.what = 1203;
                msg.obj = "down error";
                downloading = false;
                this.handler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
                msg = new Message();
                msg.what = 1203;
                msg.obj = "down error";
                downloading = false;
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns the first line of the response, trimmed, or null on any exception. That includes an
     * empty response, where readLine returns null and trim throws, so callers must handle null.
     */
    public static String latestVersion() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL("https://downloads.example/app/version").openStream()))) {
            return in.readLine().trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * DeviceUtils decides whether the download goes under the app's external files directory or
     * its cache directory. Only one worker is used, so blockSize equals the file size. downloading
     * is set true before the thread starts, so a flag left false by an earlier failure does not
     * stop this run.
     */
    public static void startDownload(Context context, String downloadUrl, Handler handler) {
        Log.d("--AppData----", "SDK_INT:" + Build.VERSION.SDK_INT);
        if (DeviceUtils.isHuaweiDevice()) {
            downloadDir = context.getExternalFilesDir(null) + File.separator + "vendor" + File.separator + "download";
        } else {
            downloadDir = context.getCacheDir() + File.separator + "vendor" + File.separator + "download";
        }
        File file = new File(downloadDir);
        if (!file.exists())
            file.mkdirs();
        String saveDir = downloadDir;
        downloading = true;
        int threadCount = 1;
        Log.d("--AppData----", "downloadUrl:" + downloadUrl);
        (new DownloadThread(downloadUrl, threadCount, saveDir, handler, context)).start();
    }
}
