/*
 * Fetches one block of a remote file with a ranged request and writes it at the same offset in a
 * local file, so several threads with different numbers fill one file in parallel. All threads
 * share the AppInstaller.downloading flag. They read only while it is set, and any thread that
 * fails clears it so the others stop too.
 */
package app.screenshot;

import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import app.net.AppInstaller;

/**
 * Downloads bytes (threadNo-1)*blockSize .. threadNo*blockSize-1 of url into the same place of file.
 */
public class DownloadBlockThread extends Thread {
    public URL url;
    public File file;
    public long blockSize;
    public int threadNo;
    public Handler handler;
    public long downloaded = 0L;
    public boolean finished = false;

    public DownloadBlockThread(URL url, File file, long blockSize, int threadNo, Handler handler) {
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.threadNo = threadNo;
        this.handler = handler;
    }

    @Override
    public void run() {
        // threadNo is 1-based: with blockSize 1000 and threadNo 3, start is 2000 and the range is
        // 2000-2999.
        long start = (threadNo - 1) * blockSize;
        // Mode "rw" creates the file when it is absent. Each thread opens its own handle and
        // writes only its own range.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("Range", "bytes=" + start + "-" + (start + blockSize - 1));
            raf.seek(start);
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                // The flag is checked before every read, so clearing it stops this thread within
                // one buffer.
                while (AppInstaller.downloading && (len = in.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    // Counts only the bytes of this block.
                    downloaded += len;
                }
            }
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Also posts message 1203 with the text "down error" to handler.
            AppInstaller.downloading = false;
            handler.sendMessage(handler.obtainMessage(1203, "down error"));
        }
    }
}
