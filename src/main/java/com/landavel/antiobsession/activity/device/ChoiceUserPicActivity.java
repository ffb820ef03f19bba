/*
 * Lets the user pick an avatar from a four-column grid built from DeviceUtils.avatarResIds and
 * returns the choice to the caller. onCreate binds the views, builds the adapter and routes both
 * button clicks to this activity; onClick then sets the result and finishes.
 */
package com.landavel.antiobsession.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.ui.adapter.UserPicAdapter;
import app.util.DeviceUtils;
import app.ui2.GridSpacingItemDecoration;

public class ChoiceUserPicActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.back_iv)
    public ImageView back_iv;
    @BindView(R.id.comfirm_tv)
    public TextView comfirm_tv;
    public UserPicAdapter picAdapter;
    @BindView(R.id.user_pic_rv)
    public RecyclerView user_pic_rv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_user_pic);
        // Must follow setContentView, because binding looks the views up in the decor view, which
        // holds them only once the layout is set.
        ButterKnife.bind(this, getWindow().getDecorView());
        user_pic_rv.setLayoutManager(new GridLayoutManager(this, 4));
        user_pic_rv.addItemDecoration(new GridSpacingItemDecoration(4, 20, 20));
        UserPicAdapter userPicAdapter = new UserPicAdapter(DeviceUtils.avatarResIds, this);
        // Kept in a field so onClick can read the adapter's selectedPosition when confirm is
        // pressed.
        this.picAdapter = userPicAdapter;
        user_pic_rv.setAdapter(userPicAdapter);
        this.comfirm_tv.setOnClickListener(this);
        this.back_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids other than back_iv and comfirm_tv return early and leave the activity open.
        if (id != R.id.back_iv) {
            if (id != R.id.comfirm_tv) {
                return;
            }
            // "ID" carries the adapter's selectedPosition.
            setResult(RESULT_OK, new Intent().putExtra("ID", this.picAdapter.selectedPosition));
        } else {
            // Sent with no data.
            setResult(RESULT_CANCELED);
        }
        // Reached after either button, so each of them hands the caller exactly one result before
        // the screen closes.
        finish();
    }
}
