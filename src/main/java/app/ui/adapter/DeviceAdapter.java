/*
 * Shows CodeLabel entries as RecyclerView rows, one row per list element. Each row's text is the
 * entry's label and its color comes from the entry's numeric code. The adapter keeps the caller's
 * list and reads it at bind time, so list changes appear once the adapter is notified.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.CodeLabel;

import com.landavel.antiobsession.R;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<CodeLabel> devices;

    public LayoutInflater inflater;

    public DeviceAdapter(List<CodeLabel> devices, Context context) {
        this.devices = devices;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = inflater.inflate(R.layout.bind_dev_list_item, parent, false);
        holder = new DeviceViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Code 1 gives teal_200, 2 gives no2_orange, and 3 or more gives red. A code of 0 or below
        // sets no color, so a recycled row keeps its old one: a code-0 row reused from a code-2
        // row stays orange.
        CodeLabel device=devices.get(position);
        int code=device.code;
        switch (code){
            case 1:
                ((DeviceViewHolder) holder).nameView.setTextColor(context.getResources().getColor(R.color.teal_200,null));
                break;
            case 2:
                ((DeviceViewHolder) holder).nameView.setTextColor(context.getResources().getColor(R.color.no2_orange,null));
                break;
            default:
                if(code>=3){
                    ((DeviceViewHolder) holder).nameView.setTextColor(context.getResources().getColor(R.color.red,null));
                }
                 break;
        }

        ((DeviceViewHolder) holder).nameView.setText(device.label);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows.
        return devices == null ? 0:devices.size();
    }

    /**
     * Finds the name TextView once per inflated row so each bind only sets its text and color.
     */
    public class DeviceViewHolder extends  RecyclerView.ViewHolder {
        public TextView nameView;
        public DeviceViewHolder(View itemView) {
            super(itemView);
            RelativeLayout itemroot = (RelativeLayout) itemView.findViewById(R.id.item_root);
            ImageView icon=itemView.findViewById(R.id.dev_iv);
            nameView=itemView.findViewById(R.id.dev_name_tv);
        }
    }
}
