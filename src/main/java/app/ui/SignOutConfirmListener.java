package app.ui;

import android.content.Intent;
import android.view.View;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.LoginActivity;
import com.landavel.antiobsession.service.MyMqttService;

import app.data.AppUtils;
import app.util.MessageLogger;
import app.event.MessageEvent;

import i.b.a.c_2;

public class SignOutConfirmListener implements View.OnClickListener {
    public final SettingFragment fragment;

    @Override
    public void onClick(View v) {
        // The current number is copied to pre_number before it is cleared below, so it survives
        // sign-out.
        AppUtils.putPrefString(fragment.j(), "account", "pre_number", AppUtils.getPrefString(fragment.j(), "account", "number"));

        // The logout event is posted before the account preferences are cleared.
        c_2.b().f(new MessageEvent("loginout"));
        AppUtils.putPrefString(fragment.j(), "account", "host_id", "");
        AppUtils.putPrefString(fragment.j(), "account", "number", "");
        AppUtils.putPrefInt(fragment.j(), "account", "dev_type", 0);
        AppUtils.putPrefInt(fragment.j(), "account", "unread_msg", 0);
        fragment.startActivity(new Intent(fragment.j(), LoginActivity.class));
        MessageLogger.insertMessage(fragment.j(), fragment.t().getString(R.string.setting_msg_logoout_txt));
        // MyMqttService.instance must be non-null here, or this throws a NullPointerException.
        MyMqttService.instance.stopSelf();
        fragment.signOutDialog.dismiss();
    }

    public SignOutConfirmListener(SettingFragment fragment) {
        this.fragment = fragment;
    }
}
