/*
 * Lists the scenes of one device. Each row shows the scene name and its start and end dates,
 * colored green when the app's current time lies between them. Rows come from maps holding a
 * "name" and a "checked" entry, and each row's date strings are looked up through
 * MyApplication.instance.getSceneData. In edit mode each row shows a checkbox wired to
 * SceneCheckListener. Tapping a date field goes through StartTimeClickListener or
 * EndTimeClickListener, which seed startCalendar or endCalendar and call showDatePicker. Those
 * listeners read the adapter's editMode, device and calendars when tapped, not when bound.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.SceneCheckCallback;
import app.data.AppUtils;
import app.dialog.DatePickerConfirmListener;
import app.dialog.DatePickerDialog;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.util.CommonUtils;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.wheelpicker.widgets.WheelDatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SceneAdapter extends RecyclerView.Adapter {

    /**
     * The most recent dialog opened by showDatePicker; each date tap replaces it.
     */
    public DatePickerDialog datePickerDialog;

    public Context context;
    public List<Map<String, Object>> scenes;
    public LayoutInflater inflater;
    public String selectedName;
    public  String deviceId = null;
    public ShortcutItem device=null;

    /**
     * Assigned by the owner. SceneCheckListener casts it to DeviceSettingListener to reach the
     * activity's scene list.
     */
    public SceneCheckCallback listener;
    /**
     * Shared by every row. StartTimeClickListener seeds it from the tapped scene's subtitle before
     * the picker opens.
     */
    public Calendar startCalendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Shared by every row. EndTimeClickListener seeds it from the tapped scene's description
     * before the picker opens.
     */
    public Calendar endCalendar = Calendar.getInstance(Locale.CHINA);

    public static int pickedYear=2021,pickedMonth=1,pickedDay=1;

    /**
     * Read at bind time for checkbox visibility, and by the click listeners, which open the picker
     * only when it is true. Rows must be rebound after it changes for the checkboxes to appear or
     * hide.
     */
    public boolean editMode=false;

    public SceneAdapter(List<Map<String, Object>> scenes,String deviceId, Context context) {
        this.scenes = scenes;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.deviceId=deviceId;
        // The time click listeners read device.modify and device.bindType, so deviceId must resolve
        // to a device.
        device=AppUtils.findDevByName(deviceId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = inflater.inflate(R.layout.my_sence_item, parent, false);
        holder = new SceneViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
         final Map<String, Object> map = scenes.get(position);
         // Overwritten on every bind, so it holds the most recently bound row's name.
         selectedName = (String)map.get("name");
         ((SceneViewHolder) holder).nameView.setText(selectedName);
        (((SceneViewHolder) holder).nameView).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // When this is null, the date texts and colors stay as the recycled row had them, and the
        // click listeners built below get null and return at once.
        ShortcutConfig sceneInfo=MyApplication.instance.getSceneData(deviceId,selectedName);
        Log.e("acme_log","MySceneRecyclerAdapter,name:"+selectedName);
        // Dates are "yyyy-MM-dd HH:mm" strings, the format the click listeners parse, and the
        // first ten characters are the day part. For example, "2021-05-01 08:30" shows as
        // "2021-05-01"; a string shorter than ten characters throws.
        if(sceneInfo!=null){
            ((SceneViewHolder) holder).startTimeView.setText(sceneInfo.subtitle.substring(0,10));
            ((SceneViewHolder) holder).endTimeView.setText(sceneInfo.description.substring(0,10));

            (((SceneViewHolder) holder).startTimeView).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            (((SceneViewHolder) holder).endTimeView).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // The time comes from the app's stored currentTime, not from the system clock.
            Date now=new Date(MyApplication.instance.currentTime);
            // Green needs both isInTimeRange(now, end) and isInTimeRange(start, now) to hold;
            // otherwise both dates turn text_gay2.
            if(CommonUtils.isInTimeRange(CommonUtils.formatDateTime(now),sceneInfo.description)&&
                    CommonUtils.isInTimeRange(sceneInfo.subtitle,CommonUtils.formatDateTime(now))){
                ((SceneViewHolder) holder).startTimeView.setTextColor(context.getResources().getColor(R.color.green,null));
                ((SceneViewHolder) holder).endTimeView.setTextColor(context.getResources().getColor(R.color.green,null));
            }else
            {
                ((SceneViewHolder) holder).startTimeView.setTextColor(context.getResources().getColor(R.color.text_gay2,null));
                ((SceneViewHolder) holder).endTimeView.setTextColor(context.getResources().getColor(R.color.text_gay2,null));
            }
        }

        ((SceneViewHolder) holder).position=position;

        // The new listener is set before setChecked, so if the restored state fires a change, it
        // is written to this row's position and not to the row this checkbox showed before.
        if(editMode){
            ((SceneViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            ((SceneViewHolder) holder).selectLayout.setVisibility(View.VISIBLE);
            ((SceneViewHolder) holder).dividerView.setVisibility(View.VISIBLE);

            (((SceneViewHolder) holder).checkBox).setOnCheckedChangeListener(new SceneCheckListener(this,position));

            // The cast unboxes the value, so a map with no "checked" entry throws
            // NullPointerException in edit mode.
            if ((Boolean)map.get("checked")) {
                ((SceneViewHolder) holder).checkBox.setChecked(true);
            } else {
                ((SceneViewHolder) holder).checkBox.setChecked(false);
            }

        }else {
            ((SceneViewHolder) holder).selectLayout.setVisibility(View.INVISIBLE);

            ((SceneViewHolder) holder).dividerView.setVisibility(View.INVISIBLE);
        }

        (((SceneViewHolder) holder).endTimeView).setOnClickListener(new EndTimeClickListener(this,sceneInfo,(SceneViewHolder) holder));
        (((SceneViewHolder) holder).startTimeView).setOnClickListener(new StartTimeClickListener(this,sceneInfo,(SceneViewHolder) holder));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return scenes == null ? 0:scenes.size();
    }

    /**
     * Binds overwrite position each time. The click listeners read nameView's text to compare it
     * with the shortcut-key setting string.
     */
    public class SceneViewHolder extends  RecyclerView.ViewHolder {
        public TextView startTimeView;
        public TextView endTimeView;
        public TextView  nameView;
        public int position;
        public CheckBox checkBox;
        public RelativeLayout selectLayout;
        public View dividerView;
        public SceneViewHolder(View itemView) {
            super(itemView);
            RelativeLayout itemroot = (RelativeLayout) itemView.findViewById(R.id.item_root);

            startTimeView = (TextView) itemView.findViewById(R.id.effective_start_time_tv);
            endTimeView = (TextView) itemView.findViewById(R.id.effective_end_time_tv);
            nameView = (TextView) itemView.findViewById(R.id.scene_name_tv);
            checkBox = (CheckBox) itemView.findViewById(R.id.select_rb);
            selectLayout=(RelativeLayout) itemView.findViewById(R.id.select_ll);
            dividerView=itemView.findViewById(R.id.line);
        }

    }

    /**
     * Builds and shows a modal wheel date picker preset to the calendar's year, month and day. The
     * static DatePickerHolder.dialog always ends up pointing at this newest dialog. The confirm
     * button gets a DatePickerConfirmListener over the holder, and the holder's listener is a
     * DatePickCallback carrying isStart, the scene and the view to update.
     */
    public static void showDatePicker(SceneAdapter adapter,final Context context, TextView view, Calendar calendar, ShortcutConfig sceneInfo, boolean isStart){

        DatePickerDialog.DatePickerHolder holder = new DatePickerDialog.DatePickerHolder(context);
        DatePickCallback callback = new DatePickCallback(adapter,context, isStart, sceneInfo, view);
        int initialYear = calendar.get(Calendar.YEAR);

        // Calendar months start at 0 and the wheel's months start at 1, so May goes from 4 to 5.
        int initialMonth = calendar.get(Calendar.MONTH) + 1;
        int initialDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        holder.year = initialYear;
        holder.month = initialMonth;
        holder.day = initialDayOfMonth;
        DatePickerDialog.DatePickerHolder.dialog = null;
        holder.listener = callback;

        // 构建日期选择对话框
        LayoutInflater inflater = (LayoutInflater) holder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        (DatePickerDialog.DatePickerHolder.dialog = new DatePickerDialog(holder.context, R.style.Dialog)).setCanceledOnTouchOutside(false);
        DatePickerDialog.DatePickerHolder.dialog.setCancelable(true);
        View pickerView = inflater.inflate(R.layout.pickerview_date, null);
        holder.datePicker = (WheelDatePicker) pickerView.findViewById(R.id.wp);
        // The save_btn view is stored as titleView and carries the confirm click.
        holder.titleView = (TextView) pickerView.findViewById(R.id.save_btn);
        holder.datePicker.setSelectedYear(holder.year);
        holder.datePicker.setSelectedMonth(holder.month);
        holder.datePicker.setSelectedDay(holder.day);
        holder.titleView.setOnClickListener(new DatePickerConfirmListener(holder));
        DatePickerDialog.DatePickerHolder.dialog.setContentView(pickerView);
        // Sizes the dialog window to its content and centers it on screen.
        WindowManager.LayoutParams attributes = DatePickerDialog.DatePickerHolder.dialog.getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        DatePickerDialog.DatePickerHolder.dialog.getWindow().setAttributes(attributes);

        adapter.datePickerDialog = DatePickerDialog.DatePickerHolder.dialog;
        // Touching outside does not close the dialog, but back still cancels it because
        // setCancelable(true) was set above.
        adapter.datePickerDialog.setCanceledOnTouchOutside(false);
        adapter.datePickerDialog.show();
    }
}
