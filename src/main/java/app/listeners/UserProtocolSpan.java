/*
 * Makes a text span that, when tapped, opens the userProtocol.txt asset in the same
 * privacy_dialog2 layout used for the privacy policy. The dialog and its agree and disagree
 * buttons are stored on WelcomeActivity, which handles both button clicks itself.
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

public class UserProtocolSpan extends ClickableSpan {
    public final WelcomeActivity activity;

    public UserProtocolSpan(WelcomeActivity context) {
        super();
        this.activity = context;
    }

    @Override
    public void onClick(View widget) {
        // Nothing is cached. Each tap reads the asset again and replaces activity.dialog and both
        // button fields.
        String privacyStr = activity.readAsset("userProtocol.txt");
        View markView = LayoutInflater.from(activity).inflate(R.layout.privacy_dialog2, null);
        TextView privacyLable = markView.findViewById(R.id.tv_title);
        activity.disagreeButton = markView.findViewById(R.id.disagree_btn);
        activity.agreeButton = markView.findViewById(R.id.agree_btn);
        // WelcomeActivity must implement View.OnClickListener to be set on both buttons.
        activity.disagreeButton.setOnClickListener(activity);
        activity.agreeButton.setOnClickListener(activity);
        privacyLable.setText(R.string.user_protocol_titile);
        ((TextView) markView.findViewById(R.id.tv_content)).setText(privacyStr);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        //通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
        builder.setView(markView);
        activity.dialog = builder.show();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = activity.dialog.getWindow().getAttributes();
        // Integer math gives four fifths of the display width and half its height. For example,
        // 720 x 1280 gives 576 x 640.
        params.width = dm.widthPixels * 4 / 5;
        params.height = dm.heightPixels * 1 / 2;
        activity.dialog.getWindow().setAttributes(params);
        // A transparent background makes the window show only the inflated layout.
        activity.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // Link text takes the privacy color instead of the default link color that super set.
        paint.setColor(activity.getResources().getColor(R.color.privacy_color));
        //去掉下划线
        paint.setUnderlineText(false);
    }
}
