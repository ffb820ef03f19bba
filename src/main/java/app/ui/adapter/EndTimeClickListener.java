package app.ui.adapter;

import android.view.View;

import app.model.ShortcutConfig;
import app.util.CommonUtils;
import app.util.ToastUtils;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EndTimeClickListener implements View.OnClickListener {
    public final SceneAdapter adapter;
    public final ShortcutConfig sceneInfo;
    public final SceneAdapter.SceneViewHolder holder;
    public EndTimeClickListener(SceneAdapter adapter, ShortcutConfig sceneInfo, SceneAdapter.SceneViewHolder holder) {
        this.adapter=adapter;
        this.sceneInfo = sceneInfo;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        // A row whose scene is not found has no dates to edit.
        if (sceneInfo == null) {
            return;
        }
        boolean canOpNow=false;

        boolean modify=adapter.device.modify;
        int duration=adapter.device.bindType;
        // Only duration 1, or duration 3 with this row's name equal to the shortcut-key setting
        // text, is restricted. Any other duration can always edit.
        if(duration==1||(duration==3&&adapter.context.getResources().getString(R.string.scene_shortcut_key_setting_txt).equals(holder.nameView.getText().toString()))){
            // 场景尚未结束时不允许修改
            Date now=new Date(MyApplication.instance.currentTime);
            // When restricted, editing is allowed if modify is on or isInTimeRange(now, end) fails.
            if(modify||!CommonUtils.isInTimeRange(CommonUtils.formatDateTime(now),sceneInfo.description)){
                canOpNow=true;
            }
        }else
        {
            canOpNow=true;
        }

        if (!canOpNow) {
            ToastUtils.showToastResId(adapter.context,R.string.can_not_modify_scene_date_info);

            return;
        }

        if(adapter.editMode) {
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date date=format.parse(sceneInfo.description);

                // getYear counts from 1900 and getMonth is 0-based like Calendar, so "2021-06-05
                // 08:30" sets (2021, 5, 5, 8, 30).
                adapter.endCalendar.set(date.getYear()+1900,date.getMonth(),date.getDate(),date.getHours(),date.getMinutes());

            } catch (ParseException e) {
                // On an unparsable date the calendar keeps its last value and the picker still
                // opens.
                e.printStackTrace();
            }

             SceneAdapter.showDatePicker(adapter,adapter.context, holder.endTimeView, adapter.endCalendar, sceneInfo,false);
        }
    }
}
