/*
 * Builds a centered confirmation dialog from a layout, with a message, a confirm button wired to
 * the caller's listener, and a cancel button that dismisses it. The builder holds the context, the
 * listener and an optional confirm label. Each create call inflates a fresh layout and returns the
 * dialog without showing it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavel.antiobsession.R;

public class ConfirmDialog extends Dialog {
    /**
     * These are static, so every ConfirmDialog shares them, and they point at the views of
     * whichever dialog create built last.
     */
    public static TextView cancelButton;
    public static TextView confirmButton;
    public static ImageView warningIcon;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class ConfirmDialogBuilder {
        public Context context;
        public View.OnClickListener confirmListener;
        /**
         * -1 keeps the confirm label from the layout. Any other value is applied as a string
         * resource id.
         */
        public int confirmTextRes = -1;

        public ConfirmDialog createFromResId(int messageRes) {
            return create(context.getResources().getString(messageRes));
        }

        public ConfirmDialog create(String message) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.Dialog);

            View layout = inflater.inflate(R.layout.confrom_dialog, null);

            dialog.setContentView(layout);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The width is fixed at 850 pixels, and the height follows the content.
            lp.width = 850;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            TextView dialogContent = layout.findViewById(R.id.dialog_content);
            dialogContent.setText(message);

            warningIcon = layout.findViewById(R.id.warning_iv);
            // This builder always hides the warning icon.
            warningIcon.setVisibility(View.GONE);
            confirmButton = layout.findViewById(R.id.dialog_confirm_btn);
            if (confirmTextRes != -1)
                confirmButton.setText(confirmTextRes);
            // The confirm button only runs confirmListener. Nothing here dismisses the dialog on
            // confirm, so the listener must do it if needed.
            confirmButton.setOnClickListener(confirmListener);

            cancelButton = layout.findViewById(R.id.cancel_btn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        public ConfirmDialogBuilder(Context context, View.OnClickListener confirmListener) {
            this.context = context;
            this.confirmListener = confirmListener;
        }
    }

}
