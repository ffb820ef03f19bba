/*
 * Confirm action from the unbind prompt. On a non-tablet device with a device chosen and a network
 * present, it builds the multi-step unbind dialog by hand: it fills an UnbindDialog2 holder with
 * its views and the fragment's device callback, wires the send-code and next buttons to listeners
 * sharing that holder, and shows it through the fragment's unbindStepDialog field. The prompt is
 * then dismissed; on tablets the whole body is skipped.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.GestureCallback;
import app.dialog.SendCodeListener;
import app.dialog.UnbindConfirmListener;
import app.dialog.UnbindDialog2;
import app.model.ShortcutItem;
import app.util.DeviceUtils;
import app.util.ToastUtils;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.fragment.DeviceFragment;

public class UnbindDialogListener implements View.OnClickListener {
    public final DeviceFragment fragment;
    public final ShortcutItem device;
    /**
     * Context used to build the dialog; the network checks use the fragment's context instead.
     */
    public final Context context;

    @Override
    public void onClick(View view) {
        // The entire body, including dismissing the confirm prompt, runs only when isTabletDevice
        // is false.
        if (!MyApplication.instance.isTabletDevice()) {
            // A null device skips straight to dismissing the prompt, with no dialog or toast.
            if (device != null) {
                if (DeviceUtils.isNetworkConnected(this.fragment.getContext())) {
                    DeviceFragment fragment = this.fragment;
                    Context context = this.context;
                    UnbindDialog2.UnbindDialogHolder builder = new UnbindDialog2.UnbindDialogHolder(context);
                    GestureCallback callback = fragment.deviceCallback;
                    // The holder's dialog is cleared, then replaced by a new UnbindDialog2 using
                    // the Dialog style; callback is set to the fragment's deviceCallback.
                    builder.dialog = null;
                    builder.callback = callback;
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    builder.dialog = new UnbindDialog2(builder.context, R.style.Dialog);
                    builder.dialog.setCanceledOnTouchOutside(false);
                    View dialogView = inflater.inflate(R.layout.unregedit_dev_step_dialog, null);
                    builder.phoneLayout = (RelativeLayout) dialogView.findViewById(R.id.input_emergency_number_rl);
                    builder.emailLayout = (RelativeLayout) dialogView.findViewById(R.id.sms_veriication_rl);
                    builder.accountInput = (EditText) dialogView.findViewById(R.id.input_emergency_number_et);
                    builder.codeInput = (EditText) dialogView.findViewById(R.id.verify_code_et);
                    builder.timerView = (TextView) dialogView.findViewById(R.id.send_ver_code);
                    EditText openPwdEdit = (EditText) dialogView.findViewById(R.id.input_open_pwd_et);
                    TextView titleText = (TextView) dialogView.findViewById(R.id.title_tv);
                    // Both the emergency-number and SMS-verification sections show from the start.
                    builder.emailLayout.setVisibility(View.VISIBLE);
                    builder.phoneLayout.setVisibility(View.VISIBLE);
                    // The timer view and the next button each get a listener built on the same
                    // holder, so both see the views stored in it.
                    builder.timerView.setOnClickListener(new SendCodeListener(builder));
                    builder.dialog.setContentView(dialogView);
                    WindowManager.LayoutParams params = builder.dialog.getWindow().getAttributes();
                    // Wraps the content in both sizes and centres the dialog.
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                    builder.dialog.getWindow().setAttributes(params);
                    TextView nextText = (TextView) dialogView.findViewById(R.id.next_tv);
                    nextText.setOnClickListener(new UnbindConfirmListener(builder));
                    // The handler is a static field on UnbindDialog2, bound to this thread's
                    // looper with the holder as its Handler.Callback, so each new dialog replaces
                    // the handler set by the previous one.
                    UnbindDialog2.handler = new Handler(Looper.myLooper(), builder);
                    // Stored in the fragment so the step dialog can be reached later;
                    // outside-touch cancel is turned off again on the stored reference.
                    fragment.unbindStepDialog = builder.dialog;
                    fragment.unbindStepDialog.setCanceledOnTouchOutside(false);
                    fragment.unbindStepDialog.show();
                } else {
                    ToastUtils.showToastResId(this.fragment.getContext(), R.string.network_not_Available);
                }
            }
            // Runs after either the step dialog or the no-network toast, so the prompt closes in
            // every non-tablet case.
            this.fragment.unbindConfirmDialog.dismiss();
        }
    }

    public UnbindDialogListener(DeviceFragment fragment, ShortcutItem device, Context context) {
        this.fragment = fragment;
        this.device = device;
        this.context = context;
    }
}
