/*
 * Shows one auto-dismissing dialog at a time, and falls back to a toast or to the
 * overlay-permission screen when the app may not draw over other apps. The three show methods
 * differ only in what they pass to the dialog builder. Each first checks
 * DeviceUtils.canDrawOverlays, then replaces currentDialog. Without the permission, each opens the
 * settings screen at most once per 48 hours and records the time under toastPermissionTime, which
 * DeviceUtils.isToastPermissionExpired reads back.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.data.AppUtils;
import app.dialog.AutoDismissDialog;

public class DialogUtils {
    /**
     * Shared by all three show methods, so a dialog from any of them replaces one shown by
     * another.
     */
    public static AutoDismissDialog currentDialog = null;

    public static void showMessageDialog(Context mContext,String message) {

        // Without overlay permission no dialog is built, and neither fallback branch shows the
        // message itself, only a permission hint or the settings screen.
        if(DeviceUtils.canDrawOverlays(mContext)) {
            if(null != currentDialog) {
                if(currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }

                // Any visible earlier dialog was dismissed just above, so at most one stays on
                // screen; clearing the reference makes the next check true.
                currentDialog = null;
            }
            if(null == currentDialog) {
                AutoDismissDialog.AutoDismissDialogBuilder builder = new AutoDismissDialog.AutoDismissDialogBuilder(mContext);
                // The message goes in the builder's first argument, the slot the other two methods
                // use for the title, and both other arguments are null.
                currentDialog = builder.build(message, null,null);
                currentDialog.setCanceledOnTouchOutside(true);
                currentDialog.show();
            }
        } else if(!DeviceUtils.isToastPermissionExpired(mContext)) {
            // The settings screen was opened less than 48 hours ago, so only a toast reminder is
            // shown.
            ToastUtils.showToastMessage(mContext, mContext.getString(R.string.overlay_permission_info));
        } else {//48小时内只弹设置界面一次

            Log.e("exampleco_log", "showToastDialog,没有Overlay权限");
            DeviceUtils.openOverlayPermissionSettings(mContext);
            // Recording the time here starts the next 48-hour window; it uses MyApplication's
            // currentTime, while the expiry check reads the device clock.
            AppUtils.putPrefLong( mContext,"time","toastPermissionTime",MyApplication.instance.currentTime);
        }

    }


    public static void showTitledDialog(Context mContext,String title, String message) {
        if(DeviceUtils.canDrawOverlays(mContext)) {
            if(null != currentDialog) {
                if(currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }

                currentDialog = null;
            }
            if(null == currentDialog) {
                AutoDismissDialog.AutoDismissDialogBuilder builder = new AutoDismissDialog.AutoDismissDialogBuilder(mContext);
                // Title and message, with no button text.
                currentDialog = builder.build(title ,message, null);
                currentDialog.setCanceledOnTouchOutside(true);
                currentDialog.show();
            }
        } else if(!DeviceUtils.isToastPermissionExpired(mContext)) {
            ToastUtils.showToastMessage(mContext, mContext.getString(R.string.overlay_permission_info));
        } else {//48小时内只弹设置界面一次

            Log.e("exampleco_log", "showToastDialog,没有Overlay权限");
            DeviceUtils.openOverlayPermissionSettings(mContext);
            AppUtils.putPrefLong( mContext,"time","toastPermissionTime",MyApplication.instance.currentTime);
        }

    }
    public static void showDialogWithButtons(Context mContext,String title, String message,String buttonStr) {
        if(DeviceUtils.canDrawOverlays(mContext)) {
            if(null != currentDialog) {
                if(currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }

                currentDialog = null;
            }
            if(null == currentDialog) {
                AutoDismissDialog.AutoDismissDialogBuilder builder = new AutoDismissDialog.AutoDismissDialogBuilder(mContext);
                // Same flow as the other two methods, with buttonStr passed as the third builder
                // argument.
                currentDialog = builder.build(title ,message, buttonStr);
                currentDialog.setCanceledOnTouchOutside(true);
                currentDialog.show();
            }
        } else if(!DeviceUtils.isToastPermissionExpired(mContext)) {
            ToastUtils.showToastMessage(mContext, mContext.getString(R.string.overlay_permission_info));
        } else {//48小时内只弹设置界面一次

            Log.e("exampleco_log", "showToastDialog,没有Overlay权限");
            DeviceUtils.openOverlayPermissionSettings(mContext);
            AppUtils.putPrefLong( mContext,"time","toastPermissionTime",MyApplication.instance.currentTime);
        }

    }


}
