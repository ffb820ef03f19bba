/*
 * Shows the about screen. onCreate inflates the layout, binds the back icon and the company name
 * view, and sends clicks on both to onClick, where only the back icon acts, by closing the screen.
 */
package com.landavel.antiobsession.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

/**
 * 关于我们的界面
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
  @BindView(
    R.id.back_iv
  )
  public ImageView back_iv;
  @BindView(
    R.id.company_name
  )
  public TextView company_name;

  public AboutUsActivity() {
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.back_iv) {
      this.finish();
    }

  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.setContentView(R.layout.activity_about_us);
    ButterKnife.bind(this, this.getWindow().getDecorView());
    this.back_iv.setOnClickListener(this);
    // company_name gets the listener too, but onClick ignores every id except back_iv, so tapping
    // the name has no effect.
    this.company_name.setOnClickListener(this);
  }
}
