/*
 * Lists app names with a usage time beside each and colors each name from a color resource id. The
 * constructor ignores the list it is passed, so the caller fills the public topNames, topTimes and
 * colors lists, and the row count follows topNames alone. topTimes and colors must hold at least
 * as many entries as topNames, or binding throws IndexOutOfBoundsException.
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

import java.util.ArrayList;
import java.util.List;

public class UseAppListAdapter extends RecyclerView.Adapter {

    public Context context=null;
    public List<String> topNames=null;
    public List<String> topTimes=new ArrayList<>();
    public LayoutInflater inflater;
    /**
     * Holds color resource ids, not color values; each is resolved through getColor with the id.
     */
    public List<Integer> colors=new ArrayList<>();

    public UseAppListAdapter(List<String> topNames, Context context){
        this.context=context;
        this.inflater=LayoutInflater.from(context);
    }
    @Override
    public int getItemCount() {
        return topNames ==null?0: topNames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UseAppHolder useAppHolder=(UseAppHolder)holder;
        String topName= topNames.get(position);
        // Indexed by the same position as topNames, so a shorter list fails here for later rows.
        String topTime=topTimes.get(position);

        int color=colors.get(position);

        useAppHolder.topNameText.setText(topName);
        useAppHolder.topTimeText.setText(topTime);
        // The two-argument getColor with a null theme needs API 23 or later.
        useAppHolder.topNameText.setTextColor(context.getResources().getColor(color,null));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.use_app_list_item, parent, false);
        return new UseAppHolder(view);
    }

    public class UseAppHolder extends RecyclerView.ViewHolder{
        RelativeLayout contentRl;
        public TextView topNameText;
        public TextView topTimeText;

        public UseAppHolder(View view){
            super(view);
            contentRl=(RelativeLayout) view.findViewById(R.id.item_root);
            topNameText=(TextView)view.findViewById(R.id.top_name_tv);
            topTimeText=(TextView)view.findViewById(R.id.top_time_tv);
        }
    }
}
