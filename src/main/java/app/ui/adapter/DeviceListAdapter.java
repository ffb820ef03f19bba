/*
 * Lists ShortcutItem devices in a RecyclerView. Each row shows the name, an avatar picked by index
 * from DeviceUtils.avatarResIds, and either a check-detail label or an unregister label. Which
 * label shows depends on the item's hwCode and bindType and on MyApplication.instance.devType,
 * read afresh at every bind. Each bind also logs those inputs under the acme_db tag. The adapter
 * reads the caller's list directly and treats null as empty.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ShortcutItem;
import app.util.DeviceUtils;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.CircleImageView;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<ShortcutItem> devices;

    public LayoutInflater inflater;

    public DeviceListAdapter(List<ShortcutItem> devices, Context context) {
        this.devices = devices;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = inflater.inflate(R.layout.dev_list_item, parent, false);
        holder = new DeviceListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // An avatar of 0 or below maps to index 0, and a positive value is used as the index as it
        // is. For example, avatar 3 shows avatarResIds[3] and avatar -2 shows avatarResIds[0].
        ShortcutItem device=devices.get(position);
        ((DeviceListViewHolder) holder).nameView.setText(device.name);
        ((DeviceListViewHolder) holder).icon.setImageResource(DeviceUtils.avatarResIds[(device.avatar>0?device.avatar:0 )]);

        // These lines log, in turn, the device number, the hwCode and whether it is empty, the
        // global devType and the bindType.
        Log.i("acme_db","onBindViewHolder,getNumber:"+device.number);
        Log.i("acme_db","onBindViewHolder,getIdmi:"+device.hwCode);
        Log.i("acme_db","onBindViewHolder,isEmpty:"+(device.hwCode==null||device.hwCode.isEmpty()));
        Log.i("acme_db","onBindViewHolder,getDevType:"+MyApplication.instance.devType);
        Log.i("acme_db","onBindViewHolder,getBind_type:"+device.bindType);

        // Detail is shown when the device has a non-empty hwCode or devType is not 1. Otherwise
        // unregister shows only if bindType is 1.
        if(((device.hwCode!=null&&!device.hwCode.isEmpty())||MyApplication.instance.devType!=1)){
            ((DeviceListViewHolder) holder).unregisterView.setVisibility(View.GONE);
            ((DeviceListViewHolder) holder).checkDetailView.setVisibility(View.VISIBLE);
        }else
        {

            // Any other bindType leaves both views at their previous visibility.
            if(device.bindType==1){
                ((DeviceListViewHolder) holder).unregisterView.setVisibility(View.VISIBLE);
                ((DeviceListViewHolder) holder).checkDetailView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are requested.
        return devices == null ? 0:devices.size();
    }

    /**
     * Holds the icon, the name and the two alternative labels, so a bind only sets their content
     * and visibility.
     */
    public class DeviceListViewHolder extends  RecyclerView.ViewHolder {
        public TextView nameView,checkDetailView,unregisterView;
        public CircleImageView icon;
        public DeviceListViewHolder(View itemView) {
            super(itemView);
            RelativeLayout itemroot = (RelativeLayout) itemView.findViewById(R.id.item_root);
            icon=itemView.findViewById(R.id.dev_iv);
            nameView=itemView.findViewById(R.id.dev_name_tv);
            checkDetailView=itemView.findViewById(R.id.check_detail);
            unregisterView=itemView.findViewById(R.id.unregedit_tv);
        }
    }
}
