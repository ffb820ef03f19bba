/*
 * Handles a picked end time for the back-home scene. onTimeSet shows the hour and minute in
 * timeText and stores them as the activity's end time. If a ruleSetting exists, it copies them
 * there and flags dataChanged. It then sets the to_tv label from the activity's current start and
 * end values.
 */
package app.scene.listener;

import android.content.Context;
import android.widget.TextView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.scene.SceneBackHomeActivity;

import app.callback.TimeSetListener;
import app.util.CommonUtils;

/**
 * Receives the picked end time through TimeSetListener.
 */
public class BackHomeEndTimeListener implements TimeSetListener {
    public final Context context;
    public final TextView timeText;
    public final SceneBackHomeActivity activity;

    public BackHomeEndTimeListener(SceneBackHomeActivity activity, Context context, TextView timeText){
        this.activity=activity;
        this.context=context;
        this.timeText=timeText;
    }

    @Override
    public void onTimeSet(int hour,int minute) {
        String s = context.getResources().getString(R.string.show_time_text2,hour,minute);
        activity.endHour = hour;
        activity.endMinute = minute;
        timeText.setText(s);
        if (activity.ruleSetting != null) {
            // The end hour goes into timeout and the end minute into maxUses.
            activity.ruleSetting.timeout = activity.endHour;
            activity.ruleSetting.maxUses = activity.endMinute;
            activity.dataChanged = true;
        }

        // Reads start and end together after this update, so to_tv reflects the pair as it now
        // stands, showing "-" when the check fails.
        if(CommonUtils.isInDailyTimeWindow(activity.startHour,activity.startMinute,activity.endHour,activity.endMinute)){
            activity.to_tv.setText(R.string.scene_back_home_short_press_time3);
        }else{
            activity.to_tv.setText("-");
        }
    }
}
