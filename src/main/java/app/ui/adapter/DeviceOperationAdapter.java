/*
 * Binds a list of ShortcutItem devices to rows whose layout and operation button depend on mode,
 * which is fixed at construction. onCreateViewHolder picks the lock or unbind layout by mode, and
 * DeviceHolder finds its views using the same mode test. onBindViewHolder fills the name and
 * avatar, then styles the operation text and status from MyApplication's lock state. In mode 2,
 * each bind attaches a DeviceClickListener for that row's device.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.CircleImageView;

import app.callback.GestureCallback;
import com.landavel.antiobsession.MyApplication;
import app.model.ShortcutItem;
import app.util.DeviceUtils;

import java.util.List;

/**
 * Device list whose mode picks the layout. Mode 0 and 1 hide the operation text; mode 2 is the
 * lock list with a visible button and status.
 */
public class DeviceOperationAdapter extends RecyclerView.Adapter {

    public Context context=null;
    public List<ShortcutItem> devices=null;
    public LayoutInflater inflater;
    public GestureCallback listener=null;
    public int mode=0;

    public DeviceOperationAdapter(List<ShortcutItem> devices, Context context,int mode){
        this.devices =devices;
        this.context=context;
        // The inflater is built once from context and reused for every row.
        this.inflater=LayoutInflater.from(context);
        this.mode=mode;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return devices ==null?0: devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns DeviceHolder.
        DeviceHolder deviceHolder=(DeviceHolder)holder;
        ShortcutItem dev= devices.get(position);
        deviceHolder.setInfo(dev);
        // Modes other than 0, 1 and 2 leave the operation text as the layout defines it.
        if(mode==0)
            deviceHolder.operationText.setVisibility(View.GONE);
        else if(mode==1){
            // The unbind text is set but stays hidden while mode is 1.
            deviceHolder.operationText.setVisibility(View.GONE);
            deviceHolder.operationText.setText(R.string.setting_unbind_dev_title);
        }
        else if(mode==2){
            deviceHolder.operationText.setVisibility(View.VISIBLE);
            // Lock state is looked up by the device number on every bind.
            if(MyApplication.instance.getDevLockState(dev.number)){
                deviceHolder.operationText.setText(R.string.setting_open_electronic_lock_txt);
                deviceHolder.operationText.setEnabled(true);
                deviceHolder.operationText.setTextColor(context.getResources().getColor(R.color.text_color29,null));
                deviceHolder.operationText.setBackgroundResource(R.mipmap.btn_icon);
            }
            else{
                deviceHolder.operationText.setBackgroundResource(R.mipmap.btn_icon_gray);
                deviceHolder.operationText.setTextColor(context.getResources().getColor(R.color.text_color36,null));
            }
            // Only mode 2 attaches a click handler to the operation text.
            deviceHolder.operationText.setOnClickListener(new DeviceClickListener(this,dev));
        }
        // statusText exists only in mode 2 holders, so it may be touched only in that mode.
        if(mode==2){
            // Uses the same lookup as above: a locked device shows the closed text, an unlocked
            // one the opened text.
            if(MyApplication.instance.getDevLockState(dev.number))
                deviceHolder.statusText.setText(R.string.setting_electronic_lock_closed_txt);
            else
                deviceHolder.statusText.setText(R.string.setting_electronic_lock_opened_txt);

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        // The layout depends on mode, not viewType; mode must not change once holders exist, or
        // holders lack statusText.
        if(mode==2){
            View view = inflater.inflate(R.layout.lock_dev_list_item, parent, false);
            holder=new DeviceHolder(view);
        }
        else{
            View view = inflater.inflate(R.layout.unbind_dev_list_item, parent, false);

            holder=new DeviceHolder(view);
        }
        return holder;
    }

    /**
     * Inner rather than static so that the constructor can read the adapter's mode.
     */
    public class DeviceHolder extends RecyclerView.ViewHolder{
        RelativeLayout contentRl;
        public CircleImageView iconView;
        public TextView nameText;
        public TextView operationText;
        public TextView statusText;
        public DeviceHolder(View view){
            super(view);
            contentRl=(RelativeLayout) view.findViewById(R.id.item_root);
            iconView=(CircleImageView)view.findViewById(R.id.dev_iv);
            // dev_status_tv is only looked up in the lock layout.
            if(mode==2){
                statusText=(TextView)view.findViewById(R.id.dev_status_tv);
            }
            nameText=(TextView)view.findViewById(R.id.dev_name_tv);
            operationText=(TextView)view.findViewById(R.id.operation_tv);
        }
        public void setInfo(ShortcutItem device) {
            nameText.setText(device.name);
            // avatar indexes avatarResIds; zero or negative falls back to index 0. Example: 3
            // selects avatarResIds[3], -1 selects [0]. Values must stay below the array length.
            iconView.setImageResource(DeviceUtils.avatarResIds[device.avatar<=0?0:device.avatar]);
        }
    }
}
