/*
 * Shows an app update dialog that downloads a release APK with a progress bar and then installs
 * it. The builder is both the dialog factory and the Handler.Callback. createDialog makes a
 * Handler on the calling thread's looper with the builder as its callback and passes it to
 * AppInstaller.startDownload, and handleMessage then updates the same views. A step field shared
 * by the click listener and the handler moves from 0 (prompt) to 1 (downloading or retry) to 2
 * (ready to install).
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.DownLoadProgressbar;

import java.util.Map;

import app.net.AppInstaller;
import app.text.StringUtils;

public class DownloadDialog extends Dialog {
    /**
     * These are static, so handleMessage enables and relabels whichever confirm button the most
     * recent createDialog stored.
     */
    public static TextView confirmButton;
    public static TextView cancelButton;

    public DownloadDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class DownloadDialogBuilder implements Handler.Callback {
        public Context context;
        /**
         * 0 before any download; 1 once a download has started, and still 1 after a failure so the
         * next click retries; 2 after success, when a click installs.
         */
        public int step = 0;
        public String apkName = "";
        public Handler handler;
        public TextView upgradeText;
        public DownLoadProgressbar progressBar;

        public DownloadDialogBuilder(Context context, View.OnClickListener confirmListener,
                                     String apkName) {
            this.context = context;
            // apkName is placed between the fixed prefix and .apk to form the download file name.
            this.apkName = apkName;
        }

        public DownloadDialog createDialog(int messageRes) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DownloadDialog dialog = new DownloadDialog(context, R.style.Dialog);

            View layout = inflater.inflate(R.layout.download_app_dialog, null);

            dialog.setContentView(layout);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The width is fixed at 800 pixels.
            lp.width = 800;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // Binds the handler to the looper of the thread calling createDialog, so that thread
            // needs a looper for handleMessage to run there and update the views.
            handler = new Handler(Looper.myLooper(), this);
            final TextView dialogContent = layout.findViewById(R.id.dialog_content);
            dialogContent.setText(messageRes);
            upgradeText = layout.findViewById(R.id.upgrading_tv);
            progressBar = layout.findViewById(R.id.dl_app_progress);
            TextView dialogTitle = layout.findViewById(R.id.dialog_title);


            confirmButton = layout.findViewById(R.id.dialog_confirm_btn);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("app_log", StringUtils.newBuilder("confrom_btn,step:").append(step).toString());
                    // The first click swaps the message for a progress bar at 0 of 100 and starts
                    // the download. The button stays disabled until a success or failure message
                    // enables it again.
                    if (step == 0) {
                        step = 1;
                        dialogContent.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMaxValue(100);
                        progressBar.setCurrentValue(0);
                        upgradeText.setVisibility(View.VISIBLE);
                        upgradeText.setText(R.string.settings_app_downloading_text);
                        upgradeText.setTextColor(context.getResources().getColor(R.color.text_color29, null));
                        AppInstaller.startDownload(context, StringUtils.joinParts(StringUtils.newBuilder("https://downloads.example/app/release_v"), apkName, ".apk"), handler);
                        confirmButton.setEnabled(false);
                    } else if (step == 1) {
                        progressBar.setCurrentValue(0);
                        upgradeText.setText(R.string.settings_app_downloading_text);
                        upgradeText.setTextColor(context.getResources().getColor(R.color.text_color29, null));
                        AppInstaller.startDownload(context, StringUtils.joinParts(StringUtils.newBuilder("https://downloads.example/app/release_v"), apkName, ".apk"), handler);
                        confirmButton.setEnabled(false);
                    } else if (step == 2) {
                        // Reached only after the success message has set step to 2.
                        AppInstaller.installApk(context);
                    }
                }
            });

            cancelButton = layout.findViewById(R.id.cancel_btn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        @Override
        public boolean handleMessage(Message msg) {
            Log.d("app_log", StringUtils.newBuilder("DOWNLOAD_APP,what:").append(msg.what).toString());
            switch (msg.what) {
                // The payload of 1201 is a Map, and only type setProgress is acted on. Its
                // progress is capped at 100 before display, so 104 shows as 100.
                case 1201:
                {
                    Map<String, Object> result = (Map<String, Object>) msg.obj;
                    if ("setProgress".equals(result.get("type"))) {
                        int progress = (int) result.get("progress");
                        Log.d("app_log", "DOWNLOAD_APP,progress:" + progress);
                        if (progress >= 100) {
                            progress = 100;
                        }
                        progressBar.setCurrentValue(progress);
                    }
                }
                // Every case returns false, so the Handler's own handleMessage still runs after
                // this callback.
                return false;
                case 1200: {
                    // Success moves to step 2 and relabels the button so the next click installs.
                    step = 2;
                    upgradeText.setText("下载成功！");
                    upgradeText.setTextColor(context.getResources().getColor(R.color.text_color32, null));
                    confirmButton.setEnabled(true);
                    confirmButton.setText(R.string.settings_app_update_atonce_text);
                    return false;
                }
                // Failure leaves step at 1, so the re-enabled button turns the next click into a
                // retry.
                case 1203: {
                    upgradeText.setVisibility(View.VISIBLE);
                    upgradeText.setText("下载失败！");
                    upgradeText.setTextColor(context.getResources().getColor(R.color.red, null));
                    confirmButton.setEnabled(true);
                    confirmButton.setText(R.string.settings_app_redownload_text);
                    return false;
                }
                default:
                    return false;
            }
        }
    }

}
