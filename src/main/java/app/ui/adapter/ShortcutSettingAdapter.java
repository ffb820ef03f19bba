/*
 * Binds shortcut records to rows showing name, weekday schedule, time slot, interval, count and
 * duration, plus a switch icon and a checkbox. Each bind attaches fresh click listeners that read
 * this adapter's public callback fields and mode and cast the callbacks to concrete holder types.
 * Delete, item and switch views get the row position as their view id, which the listeners use to
 * find the record.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;

import app.callback.CountChangeListener;
import app.callback.DeleteListener;
import app.callback.LongPressCallback;
import app.callback.ItemClickCallback;
import app.callback.SwitchCallback;
import app.model.ShortcutRecord;

import java.util.List;

public class ShortcutSettingAdapter extends RecyclerView.Adapter {
    /**
     * Under this mode CheckClickListener and SwitchClickListener return without changing anything;
     * any other value, such as the default 1, lets them act.
     */
    public final static int VERIFY_MODE=2;
    /**
     * Shared with the listeners, which index it by position; null gives an empty list.
     */
    public List<ShortcutRecord> records =null;
    public Context context=null;
    /**
     * When true every row's checkbox is visible; LongPressListener sets it and calls
     * notifyDataSetChanged.
     */
    public  boolean selectMode=false;
    public LayoutInflater inflater;
    /**
     * Day labels from R.array.week; mask digit k uses entry k, so the array needs an entry for
     * every digit that can be set.
     */
    public String[] weekNames;
    /**
     * Each callback below must hold the class its listener casts to (ShortcutActivityHolder,
     * ShortcutItemClickHolder, ShortcutSwitchHolder, ShortcutLongPressHolder,
     * ShortcutCountListener in field order), or a click throws ClassCastException; null turns that
     * action off.
     */
    public DeleteListener deleteListener=null;
    public ItemClickCallback menuListener=null;
    public SwitchCallback switchListener=null;
    public LongPressCallback longPressListener=null;
    public CountChangeListener checkListener=null;
    public int mode=1;

    public ShortcutSettingAdapter(List<ShortcutRecord> records, Context context, int mode){
        this.records =records;
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.weekNames=context.getResources().getStringArray(R.array.week);
        this.mode=mode;
    }
    @Override
    public int getItemCount() {
        return records ==null?0: records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShortcutSettingHolder shortcutRecordHolder=(ShortcutSettingHolder)holder;
        ShortcutRecord record= records.get(position);
        shortcutRecordHolder.nameText.setText(record.name);
        // each day of the week is one hex digit of the mask
        int weekMask=record.week;
        String weekText=new String();
        String dateString;
        // All seven digits set, for example 0x1111111, selects the first fixed label instead of
        // listing days.
        if((weekMask&1)>0&&(weekMask&0x10)>0&&(weekMask&0x100)>0&&(weekMask&0x1000)>0&&(weekMask&0x10000)>0
                &&(weekMask&0x100000)>0&&(weekMask&0x1000000)>0){
            dateString="每天";
        }
        else if((weekMask&1)>0&&(weekMask&0x10)>0&&(weekMask&0x100)>0&&(weekMask&0x1000)>0&&(weekMask&0x10000)>0
                &&(weekMask&0x100000)<=0&&(weekMask&0x1000000)<=0){
            dateString="工作日";
        }
        else{
            // Days are appended in digit order, separated by single spaces; for 0x1000101 the text
            // is weekNames[0], weekNames[2] and weekNames[6], and a mask with no day digits gives
            // an empty string.
            if((weekMask&1)>0)
                weekText=weekText.concat(weekText.length()==0?weekNames[0]:" "+weekNames[0]);
            if((weekMask&0x10)>0)
                weekText=weekText.concat(weekText.length()==0?weekNames[1]:" "+weekNames[1]);
            if((weekMask&0x100)>0)
                weekText=weekText.concat(weekText.length()==0?weekNames[2]:" "+weekNames[2]);
            if((weekMask&0x1000)>0)
                weekText=weekText.concat(weekText.length()==0?weekNames[3]:" "+weekNames[3]);
            if((weekMask&0x10000)>0)
                weekText=weekText.concat(weekText.length()==0?weekNames[4]:" "+weekNames[4]);
            if((weekMask&0x100000)>0)
                weekText=weekText.concat(weekText.length()==0?weekNames[5]:" "+weekNames[5]);
            if((weekMask&0x1000000)>0)
                weekText=weekText.concat(weekText.length()==0?weekNames[6]:" "+weekNames[6]);
            dateString=weekText;
        }
        shortcutRecordHolder.dateText.setText(dateString);
        // timeText shows intervalTime and intervalText shows duration, each with a fixed unit
        // suffix; countText shows totalCount.
        shortcutRecordHolder.timeText.setText(new StringBuilder("").append(record.intervalTime).append("分钟/次").toString());
        shortcutRecordHolder.countText.setText(new StringBuilder("").append(record.totalCount).append("次").toString());
        shortcutRecordHolder.intervalText.setText(new StringBuilder("").append(record.duration).append("分钟").toString());
        // DeleteClickListener and ItemClickListener read this id back with getId. It replaces the
        // layout id, so holders keep their view references instead of looking the views up again.
        shortcutRecordHolder.optionText.setId(position);
        shortcutRecordHolder.itemLayout.setId(position);
        // The format arguments go in the order start hour, end hour, start minute, end minute, and
        // the format string must place them to match.
        String time=context.getResources().getString(R.string.show_time_text3,record.startHour,record.endHour,record.startMinute,record.endMinute);
        shortcutRecordHolder.timeSlotText.setText(time);
        // New listeners are attached on every bind, so a recycled holder never keeps the position
        // or record of its previous row.
        shortcutRecordHolder.optionText.setOnClickListener(new DeleteClickListener(this));
        shortcutRecordHolder.itemLayout.setOnClickListener(new ItemClickListener(this,position));
        if (record.switchOn) {
            shortcutRecordHolder.switchImage.setImageResource(R.mipmap.open_icon);
        } else {
            shortcutRecordHolder.switchImage.setImageResource(R.mipmap.close_icon);
        }
        // SwitchClickListener indexes records with this id and redraws this holder's icon.
        shortcutRecordHolder.switchImage.setId(position);
        shortcutRecordHolder.switchImage.setOnClickListener(new SwitchClickListener(this,shortcutRecordHolder));
        shortcutRecordHolder.itemLayout.setOnLongClickListener(new LongPressListener(this));
        // The checkbox shows record.selected; CheckClickListener flips the flag when the box is
        // tapped.
        if(record.selected){
            shortcutRecordHolder.selectBox.setChecked(true);
            record.selected=true;
        }
        else{
            shortcutRecordHolder.selectBox.setChecked(false);
            record.selected=false;
        }
        // INVISIBLE keeps the checkbox's space, so row content doesn't shift when select mode
        // turns on.
        if(selectMode){
            shortcutRecordHolder.selectBox.setVisibility(View.VISIBLE);
        }
        else{
            shortcutRecordHolder.selectBox.setVisibility(View.INVISIBLE);
        }
        shortcutRecordHolder.selectBox.setOnClickListener(new CheckClickListener(this,record));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.shotcut_setting_item4, parent, false);
        return new ShortcutSettingHolder(view);
    }

    public class ShortcutSettingHolder extends RecyclerView.ViewHolder{
        public RelativeLayout itemLayout;
        public TextView optionText;
        public TextView timeText;
        public TextView countText;
        public TextView dateText;
        public TextView nameText;
        public TextView timeSlotText;
        public TextView intervalText;
        public ImageView switchImage;
        public CheckBox selectBox;
        public ShortcutSettingHolder(View view){
            super(view);
            RelativeLayout contentRl=(RelativeLayout) view.findViewById(R.id.item_root);
            itemLayout=(RelativeLayout) view.findViewById(R.id.item_rl);
            nameText=(TextView)view.findViewById(R.id.name_tv);
            dateText=(TextView)view.findViewById(R.id.date_tv);
            TextView durationText=(TextView)view.findViewById(R.id.time_duration_tv);
            TextView dailyFrequencyText=(TextView)view.findViewById(R.id.daily_frequency_tv);
            optionText=(TextView)view.findViewById(R.id.option_iv);
            timeText=(TextView)view.findViewById(R.id.time_tv);
            timeSlotText=(TextView)view.findViewById(R.id.time_slot_tv);
            countText=(TextView)view.findViewById(R.id.count_tv);
            intervalText=(TextView)view.findViewById(R.id.interva_time_tv);
            selectBox=(CheckBox)view.findViewById(R.id.select_cb);
            switchImage=(ImageView)view.findViewById(R.id.switch_iv);

        }
    }
}
