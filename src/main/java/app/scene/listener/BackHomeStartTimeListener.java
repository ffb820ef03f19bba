/*
 * Handles a picked start time for the back-home scene, mirroring the end-time listener. onTimeSet
 * shows the hour and minute in timeText and stores them as the activity's start time. If a
 * ruleSetting exists, it copies them there and marks the data changed. It then sets to_tv from the
 * start and end values.
 */
package app.scene.listener;

import android.content.Context;
import android.widget.TextView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.scene.SceneBackHomeActivity;

import app.callback.TimeSetListener;
import app.util.CommonUtils;

/**
 * Receives the picked start time through TimeSetListener.
 */
public class BackHomeStartTimeListener implements TimeSetListener {
    public final Context context;
    public final TextView timeText;
    public final SceneBackHomeActivity activity;

    public BackHomeStartTimeListener(SceneBackHomeActivity activity, Context context, TextView timeText){
        this.activity=activity;
        this.context=context;
        this.timeText=timeText;
    }

    @Override
    public void onTimeSet(int hour,int minute) {
        String s = context.getResources().getString(R.string.show_time_text2,hour,minute);
        activity.startHour = hour;
        activity.startMinute = minute;
        timeText.setText(s);
        if (activity.ruleSetting != null) {
            // The start hour goes into mode and the start minute into warnAt.
            activity.ruleSetting.mode = activity.startHour;
            activity.ruleSetting.warnAt = activity.startMinute;
            activity.dataChanged = true;
        }
        // The end fields still hold whatever the end-time listener last stored, so this check
        // combines the new start with that end.
        if(CommonUtils.isInDailyTimeWindow(activity.startHour,activity.startMinute,activity.endHour,activity.endMinute)){
            activity.to_tv.setText(R.string.scene_back_home_short_press_time3);
        }else{
            activity.to_tv.setText("-");
        }
    }
}
