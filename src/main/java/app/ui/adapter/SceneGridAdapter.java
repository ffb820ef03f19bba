/*
 * Shows scene names in a grid. Each cell's icon is chosen by the exact name text. In select mode
 * each cell also gets a checked or unchecked mark, depending on whether checkedItems contains its
 * name. selectMode and checkedItems are public fields set by the caller. The constructor leaves
 * checkedItems null, so it must be assigned before rows are bound with selectMode on.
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

import com.landavel.antiobsession.R;

import java.util.List;

public class SceneGridAdapter extends  RecyclerView.Adapter {
    public Context context;
    public List<String> items;

    /**
     * Matched by name with contains, so duplicate names in items share one check state.
     */
    public List<String> checkedItems;

    public LayoutInflater inflater;

    public boolean selectMode=false;


    public SceneGridAdapter(List<String> items, Context context, int mode) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = inflater.inflate(R.layout.scene_grid_item, parent, false);
        holder = new SceneGridViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String name=items.get(position);
        ((SceneGridViewHolder) holder).nameView.setText(name);
        ((SceneGridViewHolder) holder).position =position ;

        ImageView icon=((SceneGridViewHolder) holder).icon;
        // Only the three exact strings are matched. "快捷键" and any other name share the quick-scene
        // icon, so a name with a trailing space falls to the default case. A null name throws
        // NullPointerException in the switch.
        switch (name){
            case "快捷键":
            default:
                icon.setImageResource(R.mipmap.scene_quick_icon);
                break;
            case "丢失锁定":
                icon.setImageResource(R.mipmap.scene_lost_icon);
                break;
            case "返回桌面":
                icon.setImageResource(R.mipmap.back_to_home);
                break;
        }

        // Both branches set the mark's visibility, and select mode always sets its image, so a
        // recycled cell never shows a stale mark.
        if(selectMode){
            ((SceneGridViewHolder) holder).checkView.setVisibility(View.VISIBLE);

            if(checkedItems.contains(name)){
                ((SceneGridViewHolder) holder).checkView.setImageResource(R.mipmap.checked_icon);
            }else{
                ((SceneGridViewHolder) holder).checkView.setImageResource(R.mipmap.uncheck_icon);
            }
        }else{
            ((SceneGridViewHolder) holder).checkView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0:items.size();
    }

    public class SceneGridViewHolder extends  RecyclerView.ViewHolder {
        public ImageView icon,checkView;
        public TextView nameView;
        /**
         * Rewritten on every bind with the adapter position.
         */
        public int position;
        public SceneGridViewHolder(View itemView) {
            super(itemView);
            RelativeLayout itemroot = (RelativeLayout) itemView.findViewById(R.id.item_root);
            icon=itemView.findViewById(R.id.scene_iv);
            nameView=itemView.findViewById(R.id.scene_name_tv);
            checkView=itemView.findViewById(R.id.check_iv);
        }
    }
}
