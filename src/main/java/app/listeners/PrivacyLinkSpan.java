/*
 * Makes a text span that opens the privacy policy in a dialog when tapped and draws itself in the
 * privacy color without an underline. The dialog and its agree and disagree buttons are stored on
 * the WelcomeActivity, whose own click handler responds to both buttons.
 */
package app.listeners;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.WelcomeActivity;

import androidx.appcompat.app.AlertDialog;

public class PrivacyLinkSpan extends ClickableSpan {
    public final WelcomeActivity activity;

    public PrivacyLinkSpan(WelcomeActivity context) {
        super();
        this.activity = context;
    }

    @Override
    public void onClick(View widget) {
        // Each tap inflates a new dialog and replaces activity.dialog and both button fields.
        String privacyStr = activity.readAsset("privacy.txt");
        View markView = LayoutInflater.from(activity).inflate(R.layout.privacy_dialog2, null);
        TextView privacyLable = markView.findViewById(R.id.tv_title);
        activity.disagreeButton = markView.findViewById(R.id.disagree_btn);
        activity.agreeButton = markView.findViewById(R.id.agree_btn);
        // The activity itself must be a View.OnClickListener to receive both buttons' clicks.
        activity.disagreeButton.setOnClickListener(activity);
        activity.agreeButton.setOnClickListener(activity);
        privacyLable.setText(R.string.privacy_policy);
        ((TextView) markView.findViewById(R.id.tv_content)).setText(privacyStr);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        //通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
        builder.setView(markView);
        activity.dialog = builder.show();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = activity.dialog.getWindow().getAttributes();
        // Sized from the screen after show(). A 1080 x 1920 display gives a dialog of 864 x 960.
        params.width = dm.widthPixels * 4 / 5;
        params.height = dm.heightPixels * 1 / 2;
        activity.dialog.getWindow().setAttributes(params);
        // A transparent window background leaves only the inflated layout visible.
        activity.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // super applies the default link color and underline, which the next lines override.
        super.updateDrawState(paint);
        paint.setColor(activity.getResources().getColor(R.color.privacy_color));
        //去掉下划线
        paint.setUnderlineText(false);
    }
}
