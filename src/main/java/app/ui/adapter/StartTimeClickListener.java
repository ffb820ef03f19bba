/*
 * Handles a tap on a scene's start-date field. It decides whether the date may change now, shows a
 * toast if not, and in edit mode seeds the adapter's shared startCalendar from the scene's
 * subtitle before opening the picker. The decision reads the adapter's device (modify and
 * bindType), the row's displayed name and MyApplication.instance.currentTime, all at tap time.
 */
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

public class StartTimeClickListener implements View.OnClickListener {
        public final SceneAdapter adapter;
        public final ShortcutConfig sceneInfo;
        public final SceneAdapter.SceneViewHolder holder;
        public StartTimeClickListener(SceneAdapter adapter, ShortcutConfig sceneInfo, SceneAdapter.SceneViewHolder holder) {
            this.adapter=adapter;
            this.sceneInfo = sceneInfo;
            this.holder = holder;
        }
        @Override
        public void onClick(View v) {
            // A row whose scene was not found at bind time has no dates to edit.
            if (sceneInfo == null) {
                return;
            }

            boolean canOpNow=false;

            boolean modify=adapter.device.modify;
            int duration=adapter.device.bindType;
            // bindType 1 is always restricted, and bindType 3 is restricted only for the row named
            // with the shortcut-key setting text. Any other bindType, such as 2, passes at once.
            if(duration==1||(duration==3&&adapter.context.getResources().getString(R.string.scene_shortcut_key_setting_txt).equals(holder.nameView.getText().toString()))){
                // 场景尚未结束时不允许修改
                Date now=new Date(MyApplication.instance.currentTime);
                // The gate checks the end date in description, even for the start field; modify
                // being on bypasses it.
                if(modify||!CommonUtils.isInTimeRange(CommonUtils.formatDateTime(now),sceneInfo.description)){
                    canOpNow=true;
                }
            }else
            {
                canOpNow=true;
            }

            if(!canOpNow){
                ToastUtils.showToastResId(adapter.context,R.string.can_not_modify_scene_date_info);
                return;
            }

            // Outside edit mode a permitted tap does nothing.
            if(adapter.editMode) {
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");

                try {
                    Date date=format.parse(sceneInfo.subtitle);
                    // getYear counts years since 1900, and getMonth starts at 0 like Calendar's
                    // month, so "2021-05-01 08:30" sets 2021, 4, 1, 8, 30. If parsing fails, the
                    // trace is printed and the calendar keeps its earlier value, which the picker
                    // then shows.
                    adapter.startCalendar.set(date.getYear()+1900,date.getMonth(),date.getDate(),date.getHours(),date.getMinutes());

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SceneAdapter.showDatePicker(adapter,adapter.context, holder.startTimeView, adapter.startCalendar, sceneInfo,true);
            }
        }
    }
