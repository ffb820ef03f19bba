/*
 * Decodes a QR code from an image picked by URI and hands its text back to the calling activity.
 * The image is read twice: first only its bounds, to choose a downsampling factor, then as an
 * RGB_565 bitmap that ZXing binarizes and decodes. Afterwards the activity's progress dialog is
 * dismissed. Then either the result is returned and the activity finished, or a failure toast is
 * shown.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.landavel.antiobsession.activity.ScanCodeActivity;

import app.ui2.scan.decode.BitmapLuminanceSource;
import app.util.ToastUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class QrDecodeTask implements Runnable{
    public final ScanCodeActivity activity;
    /**
     * A null URI skips all decoding and goes straight to the failure toast.
     */
    public final Uri uri;

    public QrDecodeTask(ScanCodeActivity scanCodeActivity, Uri uri) {
        this.activity = scanCodeActivity;
        this.uri = uri;
    }

    @Override
    public void run() {
        Result result = null;
        if (uri != null) {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            // Tells the reader to treat byte-mode QR text as UTF-8.
            hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize = 1;
            // first pass reads only the image bounds
            options.inJustDecodeBounds = true;
            String scheme = uri.getScheme();
            // Only content and file URIs get a bounds pass. For any other URI the out sizes stay
            // unread, so the sample size stays 1.
            if (!"content".equals(scheme) && !"file".equals(scheme)) {
                Log.e("readBitmapScale", "Unable to close content: " + uri);
            } else {
                InputStream stream = null;
                try {
                    stream = activity.getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(stream, null, options);
                } catch (Exception e) {
                    Log.w("readBitmapScale", "Unable to open content: " + uri, e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.e("readBitmapScale", "Unable to close content: " + uri, e);
                        }
                    }
                }
            }
            // raise the sample size until neither side is too large
            for (int attempt = 0; attempt < Integer.MAX_VALUE; attempt++) {
                int width = options.outWidth / sampleSize;
                int height = options.outHeight / sampleSize;
                // A side counts as too large only above 1120 pixels, because the 800 * 1.4 test is
                // the stricter one. Example: a 3000 x 2000 image gives widths of 3000, 1500, then
                // 1000 x 666 at sampleSize 3, which ends the loop.
                if ((width > 800 && width > 800 * 1.4) || (height > 800 && height > 800 * 1.4)) {
                    sampleSize++;
                } else {
                    break;
                }
            }
            // The decoder may round this down to a power of two, so 3 can act as 2.
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // RGB_565 takes two bytes per pixel instead of four, and the QR reader needs only
            // luminance.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
            } catch (Throwable e) {
                e.printStackTrace();
                bitmap = null;
            }
            // Stored on the activity even when it is null.
            activity.scanBitmap = bitmap;
            // A file that is no image leaves result null, so it ends with the failure toast.
            if (bitmap != null) {
                BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                QRCodeReader reader = new QRCodeReader();
                try {
                    result = reader.decode(binaryBitmap, hints);
                } catch (NotFoundException | ChecksumException | FormatException e) {
                    e.printStackTrace();
                    result = null;
                }
            }
        }
        activity.progressDialog.dismiss();
        if (result != null) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            // The caller reads the decoded text under the key "qr_scan_result".
            bundle.putString("qr_scan_result", result.getText());
            resultIntent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }else{
            ToastUtils.showToastText(activity, "识别失败");
        }
    }
}
