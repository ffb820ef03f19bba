/*
 * Shows shortcut record rows that all carry the same fixed time and duration text, whatever
 * position is bound. The constructor never assigns items, so getItemCount gives 15 rows unless a
 * caller sets the public items field. After that the row count follows that list, but the text
 * still doesn't.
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

import java.util.List;

public class ShortcutRecordAdapter extends RecyclerView.Adapter {

    public Context context=null;
    public List<String> items=null;
    /**
     * Created once from the context and reused to inflate every row.
     */
    public LayoutInflater inflater;

    // the passed list is not kept; the adapter shows placeholder rows
    public ShortcutRecordAdapter(List<String> items, Context context){
        this.context=context;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getItemCount() {
        // 15 placeholder rows while there is no data
        return items==null?15:items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShortcutRecordHolder shortcutRecordHolder=(ShortcutRecordHolder)holder;
        // The same text is set on every bind, so fresh and recycled holders look alike.
        shortcutRecordHolder.timeText.setText("12:30");
        shortcutRecordHolder.durationText.setText("10分钟");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.shortcut_record_list_item, parent, false);
        return new ShortcutRecordHolder(view);
    }

    public class ShortcutRecordHolder extends RecyclerView.ViewHolder{
        RelativeLayout contentRl;
        public TextView timeText;
        public TextView durationText;

        public ShortcutRecordHolder(View view){
            super(view);
            contentRl=(RelativeLayout) view.findViewById(R.id.item_root);
            timeText=(TextView)view.findViewById(R.id.time_tv);
            durationText=(TextView)view.findViewById(R.id.duration_tv);
        }
    }
}
