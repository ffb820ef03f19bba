/*
 * Settings screen fragment. On view creation it binds its views, fills a profile header from the
 * device matching the stored number, shows how many t_dev rows have a bind_type other than 1, and
 * sets the unread badge and the visibility of the sign-out and device rows. onResume refreshes the
 * badge and header again, since those preferences can change while the screen is away. The
 * fragment itself is the one click listener, routing each row to an activity, an EventBus message,
 * a sign-out confirm dialog or a privacy dialog whose text comes from an asset file.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.setting.MsgListActivity;
import com.landavel.antiobsession.activity.setting.SettingListActivity;
import com.landavel.antiobsession.activity.setting.SuggestionsFeedbackActivity;
import com.landavel.antiobsession.activity.setting.UseManualActivity;
import com.landavel.antiobsession.view.DragPointView;

import app.dialog.ConfirmDialog;
import app.data.AppUtils;
import app.db.DbManager;
import app.event.MessageEvent;
import app.model.ShortcutItem;
import app.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SettingFragment extends Fragment implements View.OnClickListener {


    public LinearLayout settingLayout;
    public LinearLayout useManualLayout;
    public LinearLayout msgCenterLayout;
    public LinearLayout privacyPolicyLayout;
    public LinearLayout suggestionsLayout;
    public TextView signOutBtn;
    public TextView userNumber;
    public TextView userName;
    public TextView userDev;
    public DragPointView msgCountView;
    /**
     * Last sign-out confirm dialog, kept so a repeated tap closes a still-showing one and so
     * SignOutConfirmListener can dismiss it after signing out.
     */
    public ConfirmDialog signOutDialog;
    /**
     * Privacy dialog shown from the policy row; the ok and disagree cases dismiss it, so those
     * clicks assume it has already been shown.
     */
    public AlertDialog privacyDialog;
    public Button okButton;
    public ImageView userPic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_setting, container, false);
        // ButterKnife.bind runs before the manual lookups; every view used in this class is then
        // found by id below.
        ButterKnife.bind(this, ret);
        this.signOutBtn = (TextView) ret.findViewById(R.id.sign_out);
        this.settingLayout = (LinearLayout) ret.findViewById(R.id.setting_ll);
        this.suggestionsLayout = (LinearLayout) ret.findViewById(R.id.suggestions_setting_ll);
        this.privacyPolicyLayout = (LinearLayout) ret.findViewById(R.id.privacy_policy_ll);
        this.useManualLayout = (LinearLayout) ret.findViewById(R.id.use_manual_ll);
        this.msgCenterLayout = (LinearLayout) ret.findViewById(R.id.msg_center_ll);
        this.userNumber = (TextView) ret.findViewById(R.id.user_number);
        this.userDev = (TextView) ret.findViewById(R.id.user_dev);
        this.msgCountView = (DragPointView) ret.findViewById(R.id.msg_count_tv);
        this.userPic = (ImageView) ret.findViewById(R.id.user_pic);
        this.userName = (TextView) ret.findViewById(R.id.user_name);

        // The header comes from the device that matches the stored number. If there is no match it
        // is left unchanged here; onResume() then falls back to the stored name and number.
        ShortcutItem dev = AppUtils.findDevByNumber(AppUtils.getPrefString(getContext(), "account", "number"));
        if(dev!=null) {
            userName.setText(dev.name);
            this.userNumber.setText(dev.number);
            // An avatar index of 0 or below picks the first avatar.
            userPic.setImageResource(DeviceUtils.avatarResIds[dev.avatar<=0?0:dev.avatar]);
        }
        // Selects devices whose bind_type differs from 1, ordered by _id ascending; only the size
        // of the resulting list is used, as the count in the device-management text.
        Cursor cursor = DbManager.db.query("t_dev", new String[]{"_id", "name", "number", "bind_type", "head_portrait", "idmi", "mode", "lock_state", "scenes", "modify", "modify_time", "send_rule"}, "bind_type!=? ", new String[]{Integer.toString(1)}, null, null, "_id ASC");
        ArrayList<ShortcutItem> devNodes = DbManager.cursorToDevNodes(cursor);
        // The count fills the placeholder in the dev_mannager_info string and the result is parsed
        // as HTML, so any markup in that string resource is rendered as styling.
        this.userDev.setText(Html.fromHtml(String.format(getContext().getResources().getString(R.string.dev_mannager_info), new Object[]{Integer.valueOf(devNodes.size())})));
        int msgCount = AppUtils.getPrefInt(getContext(), "account", "unread_msg");
        // A count above 0 shows the badge. A count of 0 or below clears and hides it.
        if (msgCount > 0) {
            this.msgCountView.setText("" + msgCount);
            this.msgCountView.setVisibility(View.VISIBLE);
        } else {
            this.msgCountView.setText("");
            this.msgCountView.setVisibility(View.GONE);
        }
        // A null or empty host_id hides sign-out; nothing here shows it again, so otherwise it
        // keeps the layout's own visibility.
        String hostId = AppUtils.getPrefString(getContext(), "account", "host_id");
        if (hostId == null || hostId.isEmpty()) {
            this.signOutBtn.setVisibility(View.GONE);
        }
        // The device count row stays visible only when the application devType is 1.
        if (MyApplication.instance.devType != 1) {
            this.userDev.setVisibility(View.GONE);
        }
        // The fragment is the single listener for all these rows, so onClick must have a case for
        // each id registered here.
        this.signOutBtn.setOnClickListener(this);
        this.settingLayout.setOnClickListener(this);
        this.msgCenterLayout.setOnClickListener(this);
        this.privacyPolicyLayout.setOnClickListener(this);
        this.useManualLayout.setOnClickListener(this);
        this.suggestionsLayout.setOnClickListener(this);
        this.userDev.setOnClickListener(this);

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Re-reads the unread count on every resume with the same rule as onCreateView: above 0
        // shows the number, 0 or below hides the badge.
        super.onResume();
        int msgCount = AppUtils.getPrefInt(getContext(), "account", "unread_msg");
        if (msgCount > 0) {
            this.msgCountView.setText("" + msgCount);
            this.msgCountView.setVisibility(View.VISIBLE);
        } else {
            this.msgCountView.setText("");
            this.msgCountView.setVisibility(View.GONE);
        }
        String number = AppUtils.getPrefString(getContext(), "account", "number");
        String name = AppUtils.getPrefString(getContext(), "account", "name");

        // Unlike onCreateView, a missing device here falls back to the stored name, the stored
        // number and a default icon, so the header does not keep old device data.
        ShortcutItem dev = AppUtils.findDevByNumber(number);
        if(dev!=null) {
            userName.setText(dev.name);
            this.userNumber.setText(dev.number);
            userPic.setImageResource(DeviceUtils.avatarResIds[dev.avatar<=0?0:dev.avatar]);
        } else {
            userName.setText(name);
            this.userNumber.setText(number);
            userPic.setImageResource(R.mipmap.my_icon_new2);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id without a case reaches default and does
        // nothing.
        switch (v.getId()) {
            case R.id.disagree_btn:
                this.privacyDialog.dismiss();
                // After closing the dialog, posts an exitout event for an EventBus subscriber to
                // act on.
                EventBus.getDefault().post(new MessageEvent("exitout"));
                return;
            case R.id.msg_center_ll:
                startActivity(new Intent(getContext(), MsgListActivity.class));
                return;
            case R.id.ok_btn:
                this.privacyDialog.dismiss();
                return;
            case R.id.privacy_policy_ll:
                String content = null;
                try {
                    // Reads privacy.txt from the app assets; if opening fails the error is printed
                    // and content stays null, which the TextView shows as empty text.
                    content = readStream(getContext().getAssets().open("privacy.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                View regview = LayoutInflater.from(getContext()).inflate(R.layout.privacy_dialog, null);
                TextView title = (TextView) regview.findViewById(R.id.tv_title);
                CheckBox checkBox = (CheckBox) regview.findViewById(R.id.user_service_agreement_cb);
                Button btnDisagree = (Button) regview.findViewById(R.id.disagree_btn);
                this.okButton = (Button) regview.findViewById(R.id.ok_btn);
                LinearLayout llBtnBottom = (LinearLayout) regview.findViewById(R.id.ll_btn_bottom);
                LinearLayout llok = (LinearLayout) regview.findViewById(R.id.ll_ok);
                RelativeLayout agreement = (RelativeLayout) regview.findViewById(R.id.user_service_agreement_rl);
                //先让同意按钮隐藏
                llBtnBottom.setVisibility(View.GONE);
                // The agreement section is hidden and only the single ok row is shown; okButton is
                // wired to this fragment so its click reaches the ok_btn case.
                agreement.setVisibility(View.GONE);
                llok.setVisibility(View.VISIBLE);
                this.okButton.setOnClickListener(this);
                title.setText(R.string.privacy_policy);
                TextView tv = (TextView) regview.findViewById(R.id.tv_content);
                tv.setText(content);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(regview);
                // The dialog's window exists once shown, so its size and background are set after
                // show().
                this.privacyDialog = builder.show();
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams params = this.privacyDialog.getWindow().getAttributes();
                // Sizes the dialog to four fifths of the screen width and half its height; on a
                // 1080 by 2340 display that gives 864 by 1170 pixels, with integer division
                // dropping any remainder.
                params.width = (dm.widthPixels * 4) / 5;
                params.height = (dm.heightPixels * 1) / 2;
                this.privacyDialog.getWindow().setAttributes(params);
                // A transparent window background lets the inflated layout's own background form
                // the visible dialog.
                this.privacyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                return;
            case R.id.setting_ll:
                startActivity(new Intent(getContext(), SettingListActivity.class));
                return;
            case R.id.sign_out:
                Context context = getContext();
                ConfirmDialog.ConfirmDialogBuilder builder2 = new ConfirmDialog.ConfirmDialogBuilder(context, new SignOutConfirmListener(this));
                // A sign-out dialog still showing is closed before the field is replaced, so only
                // one is open and the listener dismisses the one the field holds.
                if (this.signOutDialog != null && this.signOutDialog.isShowing()) {
                    this.signOutDialog.dismiss();
                }
                this.signOutDialog = builder2.createFromResId(R.string.confirm_exit_ask_txt);
                this.signOutDialog.show();
                return;
            case R.id.suggestions_setting_ll:
                startActivity(new Intent(getContext(), SuggestionsFeedbackActivity.class));
                return;
            case R.id.use_manual_ll:
                startActivity(new Intent(getContext(), UseManualActivity.class));
                return;
            case R.id.user_dev:
                // Posts a goto_dev event instead of starting an activity, leaving navigation to an
                // EventBus subscriber.
                EventBus.getDefault().post(new MessageEvent("goto_dev"));

                return;
            default:
                return;
        }
    }

    /**
     * Reads the whole stream as UTF-8 text line by line and appends \n after each line, so line
     * endings become \n and a non-empty result ends with one; for example a\r\nb gives a\nb\n, and
     * an empty stream gives an empty string. A read error stops reading and returns what was
     * gathered so far.
     */
    public static String readStream(InputStream is) {
        InputStreamReader input = null;
        try {
            input = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(input);
        String line = "";
        StringBuffer sb = new StringBuffer("");
        try {
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
