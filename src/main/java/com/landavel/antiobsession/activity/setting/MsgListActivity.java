/*
 * Shows the stored messages, newest first. onCreate reads the date and text of each t_msg row into
 * a LabelPair and hands the list to a TimelineAdapter in a vertical RecyclerView, together with
 * the unread count from preferences. It then resets that count both in MessageLogger and in the
 * "account" preferences. Only the back icon handles clicks, closing the screen.
 */
package com.landavel.antiobsession.activity.setting;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.data.AppUtils;
import app.db.DbManager;
import app.model.LabelPair;
import app.ui.adapter.TimelineAdapter;
import app.util.MessageLogger;

import java.util.ArrayList;

public class MsgListActivity extends BaseActivity implements View.OnClickListener {
  @BindView(
    R.id.back_iv
  )
  public ImageView back_iv;
  @BindView(
    R.id.msg_list
  )
  public RecyclerView msg_list;
  public TimelineAdapter msgAdapter;
  public ArrayList<LabelPair> msgs;

  public MsgListActivity() {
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
    this.setContentView(R.layout.activity_msg_list);
    ButterKnife.bind(this, this.getWindow().getDecorView());
    // Ordering by _id descending puts the most recently inserted row first.
    Cursor cursor = DbManager.db.query("t_msg", new String[]{"date", "text"}, null, null, null, null, "_id DESC");
    ArrayList<LabelPair> list = new ArrayList<>();

    while(cursor.moveToNext()) {
      LabelPair item = new LabelPair();
      cursor.getInt(0);
      item.title = cursor.getString(cursor.getColumnIndex("date"));
      item.content = cursor.getString(cursor.getColumnIndex("text"));
      list.add(item);
    }
    cursor.close();

    this.msgs = list;
    this.msgAdapter = new TimelineAdapter(this);
    // Read before the reset below, so the adapter still receives the unread count from before this
    // screen opened.
    int unreadCount = this.getSharedPreferences("account", MODE_PRIVATE).getInt("unread_msg", 0);
    this.msgAdapter.entries = this.msgs;
    this.msgAdapter.headerCount = unreadCount;
    this.msg_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    this.msg_list.setHasFixedSize(true);
    this.msg_list.setAdapter(this.msgAdapter);
    this.back_iv.setOnClickListener(this);
    // Both counters are zeroed, so the next opening starts with no unread messages.
    MessageLogger.unreadCount = 0;
    AppUtils.putPrefInt(this, "account", "unread_msg", 0);
  }
}
