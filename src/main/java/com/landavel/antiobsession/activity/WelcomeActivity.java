/*
 * Shows the consent dialog until the user agrees once, which is recorded as "1" under
 * privacy_agreed. Every launch then routes through enterApp. onCreate builds the dialog text with
 * two clickable spans, and onClick handles both buttons. enterApp picks MainActivity or
 * LoginActivity by the stored account number.
 */
package com.landavel.antiobsession.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.service.CounterService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.data.AppUtils;
import app.listeners.PrivacyLinkSpan;
import app.listeners.UserProtocolSpan;

/**
 * Launcher: asks once for consent to the user agreement and privacy policy, then goes on to
 * sign-in, or to the main screen when an account is stored.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    public Button agreeButton;
    public Button disagreeButton;
    public AlertDialog dialog;
    public AlertDialog consentDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Started before the consent check, so it runs on every launch.
        startService(new Intent(this, CounterService.class));
        if ("1".equals(AppUtils.getPrefString(this, "setting", "privacy_agreed"))) {
            enterApp();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.privacy_dialog, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.welcome_consent_title);
        // Reuses privacy_dialog with its agreement row and ok area hidden, leaving only the text
        // and the two buttons.
        view.findViewById(R.id.user_service_agreement_rl).setVisibility(View.GONE);
        view.findViewById(R.id.ll_ok).setVisibility(View.GONE);
        String text = getString(R.string.welcome_consent_text);
        String protocol = getString(R.string.welcome_user_protocol_link);
        String privacy = getString(R.string.welcome_privacy_link);
        SpannableString content = new SpannableString(text);
        // Each link text must occur in the consent text, or indexOf gives -1 and setSpan throws.
        // Example: for text "Read A and B" and protocol "A", the span is 5-6.
        content.setSpan(new UserProtocolSpan(this), text.indexOf(protocol), text.indexOf(protocol) + protocol.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new PrivacyLinkSpan(this), text.indexOf(privacy), text.indexOf(privacy) + privacy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView contentView = view.findViewById(R.id.tv_content);
        contentView.setText(content);
        // Without LinkMovementMethod the spans would not react to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.agree_btn).setOnClickListener(this);
        view.findViewById(R.id.disagree_btn).setOnClickListener(this);
        // Not cancelable, so back and outside taps leave it open and one of the two buttons must
        // be pressed.
        consentDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setView(view).setCancelable(false).show();
    }

    @Override
    public void onClick(View v) {
        if (dialog != null)
            dialog.dismiss();
        // Both buttons close the consent dialog before acting.
        consentDialog.dismiss();
        if (v.getId() == R.id.agree_btn) {
            // Saved before leaving so that later launches skip the dialog.
            AppUtils.putPrefString(this, "setting", "privacy_agreed", "1");
            enterApp();
        } else {
            // Nothing is stored, so the dialog shows again on the next launch.
            finish();
        }
    }

    public void enterApp() {
        // An empty stored number means not signed in.
        boolean signedIn = !AppUtils.getPrefString(this, "account", "number").isEmpty();
        startActivity(new Intent(this, signedIn ? MainActivity.class : LoginActivity.class));
        // The welcome screen leaves the back stack either way.
        finish();
    }

    /**
     * Reads an asset fully as UTF-8 text; any IOException, including a missing asset, gives an
     * empty string.
     */
    public String readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
