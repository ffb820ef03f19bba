/*
 * Confirm action for signing out: it keeps the current number as pre_number, posts a loginout
 * event, clears the stored account values, opens the login screen, logs a message, stops the
 * service and closes the fragment's sign-out dialog.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.LoginActivity;
import com.landavel.antiobsession.service.MyMqttService;

import app.data.AppUtils;
import app.util.MessageLogger;
import app.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class SignOutConfirmListener implements View.OnClickListener {
    public final SettingFragment fragment;

    @Override
    public void onClick(View v) {
        // Must run before number is cleared below; otherwise pre_number would receive the empty
        // string.
        AppUtils.putPrefString(fragment.getContext(), "account", "pre_number", AppUtils.getPrefString(fragment.getContext(), "account", "number"));

        EventBus.getDefault().post(new MessageEvent("loginout"));
        AppUtils.putPrefString(fragment.getContext(), "account", "host_id", "");
        AppUtils.putPrefString(fragment.getContext(), "account", "number", "");
        AppUtils.putPrefInt(fragment.getContext(), "account", "dev_type", 0);
        AppUtils.putPrefInt(fragment.getContext(), "account", "unread_msg", 0);
        fragment.startActivity(new Intent(fragment.getContext(), LoginActivity.class));
        MessageLogger.insertMessage(fragment.getContext(), fragment.getResources().getString(R.string.setting_msg_logoout_txt));
        // stopSelf is called through the service's static instance, so that instance must be set
        // when this runs.
        MyMqttService.instance.stopSelf();
        fragment.signOutDialog.dismiss();
    }

    public SignOutConfirmListener(SettingFragment fragment) {
        this.fragment = fragment;
    }
}
