/*
 * Saves a snapshot of either a RelativeLayout or an ImageView to a file in the external cache's
 * pic folder, working on an AsyncTask worker thread. The constructor that is used picks the
 * source: the ImageView constructor sets layout to null, and the layout constructor sets only the
 * layout. doInBackground takes the view's drawing cache and trims it with AppUtils.trimBitmap. It
 * then writes the file and reports either the path or the IOException through ScreenshotCallback.
 */
package app.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landavel.antiobsession.MyApplication;

import app.data.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotTask extends AsyncTask {
	public Context context;
	public ImageView imageView;
	public RelativeLayout layout;
	public ScreenshotCallback callback;

	public ScreenshotTask(Context context, ImageView imageView, ScreenshotCallback callback) {
		this.context = context;
		this.callback = callback;
		this.imageView = imageView;
		this.layout = null;
	}

	public ScreenshotTask(Context context, RelativeLayout layout, ScreenshotCallback callback) {
		this.context = context;
		this.callback = callback;
		this.layout = layout;
	}

	/**
	 * Runs on the worker thread, so onSaved and onError also fire off the UI thread.
	 */
	@Override
	public Object doInBackground(Object[] objects) {
		String cacheDir = context.getExternalCacheDir().getAbsolutePath();
		String picDir = cacheDir + File.separator + "pic/";
		File dir = new File(picDir);
		// mkdir creates only the pic folder itself, which is enough because its parent is the
		// cache directory just obtained.
		if (!dir.exists()) {
			dir.mkdir();
		}
		// The file is named after the app-wide currentTime formatted to whole seconds. Two saves
		// within the same second get the same name, and the later one replaces the earlier because
		// append is false.
		Date date = new Date(MyApplication.instance.currentTime);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		File file = new File(dir + "/" + simpleDateFormat.format(date) + ".jpg");
		try {
			Bitmap bitmap;
			// A non-null layout takes precedence; only when it is null is the ImageView's drawing
			// cache used.
			if (layout != null) {
				layout.setDrawingCacheEnabled(true);
				bitmap = layout.getDrawingCache();
			} else {
				imageView.setDrawingCacheEnabled(true);
				bitmap = imageView.getDrawingCache();
			}
			bitmap = AppUtils.trimBitmap(bitmap);
			FileOutputStream writer = new FileOutputStream(file, false);
			// Quality 100 is the highest setting. PNG is lossless, so the quality value does not
			// change its output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, writer);
			writer.close();
			if (callback != null) {
				callback.onSaved(file.getPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onError(e);
			}
		}
		// The result is always null, so onPostExecute always receives null.
		return null;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void onPostExecute(Object o) {
		super.onPostExecute((Exception) o);
	}

	public interface ScreenshotCallback {
		void onSaved(String filePath);

		void onError(Exception e);
	}
}
