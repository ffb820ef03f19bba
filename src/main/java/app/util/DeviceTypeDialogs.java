/*
 * Shows one shared two-choice dialog, each choice with its own listener, and caches it in a static
 * field. Repeated calls re-show that same instance until dismissDeviceTypeDialog drops it. Because
 * of the cache, the context passed in is used only when the dialog is first built.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.landavel.antiobsession.R;

import app.dialog.BindHostMode1Listener;
import app.dialog.BindHostMode2Listener;
import app.dialog.CodeDialog;

public class DeviceTypeDialogs {

    public static CodeDialog dialog = null;

    public static void showDeviceTypeDialog(Context context) {
        if (dialog == null) {
            CodeDialog.ContextHolder holder = new CodeDialog.ContextHolder(context);
            LayoutInflater layoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CodeDialog codeDialog = new CodeDialog(holder.context, R.style.Dialog);
            View outerView = layoutInflater.inflate(R.layout.select_dev_type_dialog, null);
            codeDialog.setContentView(outerView);

            WindowManager.LayoutParams params = codeDialog.getWindow().getAttributes();
            // The width is a fixed 800 pixels, the height follows the content, and the window is
            // centred.
            params.width = 800;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            codeDialog.getWindow().setAttributes(params);

            // Both views are stored in static fields of CodeDialog, so each rebuild replaces
            // whatever an earlier instance put there.
            CodeDialog.titleView = ((TextView) outerView.findViewById(R.id.host_type_tv));//主机
            CodeDialog.titleView.setOnClickListener(new BindHostMode1Listener(holder, codeDialog));

            CodeDialog.messageView = ((TextView) outerView.findViewById(R.id.slave_type_tv));//从机
            CodeDialog.messageView.setOnClickListener(new BindHostMode2Listener(holder, codeDialog));

            dialog = codeDialog;
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            dialog.show();
        }
    }

    public static void dismissDeviceTypeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes the next show call inflate a fresh dialog.
            dialog = null;
        }
    }

}
