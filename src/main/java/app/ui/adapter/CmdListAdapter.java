/*
 * Lists command strings in a RecyclerView, one row per string, each cut to at most its first 20
 * characters. The caller fills the public commands list after construction, and while it is null
 * the list shows no rows. Every row inflates the same layout and binds only its main text view.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;

import java.util.ArrayList;

public class CmdListAdapter extends RecyclerView.Adapter  {

    public Context context=null;
    /**
     * Assigned from outside; after changing it the caller must notify the adapter for the rows to
     * update.
     */
    public ArrayList<String> commands ;
    public CmdListAdapter(Context context){
        this.context=context;
    }
    @Override
    public int getItemCount() {
        return commands ==null?0: commands.size();
    }
    @Override
    public int getItemViewType(int position) {
        // RecyclerView never passes a negative position, so every row reports type 1;
        // onCreateViewHolder ignores the type anyway.
        if(position<0){
            return 0;
        }
        else{
            return 1;
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CmdHolder cmdHolder=(CmdHolder) holder;
        // commands is non-null here because getItemCount returns 0 while it is null, so no bind
        // happens.
        String command = commands.get(position);
        // Only the first 20 characters are shown; a shorter command is shown whole.
        cmdHolder.textView.setText(command.substring(0,Math.min(20,command.length())));

    }


    @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.cmd_list_item, parent, false);
        return new CmdHolder(view);
    }

    public class CmdHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        TextView headerLineTextView;
        TextView dotTextView;

        public CmdHolder(View view){
            super(view);
            textView=(TextView)view.findViewById(R.id.tv_context);
            headerLineTextView=(TextView)view.findViewById(R.id.tv_header_line);
            dotTextView=(TextView)view.findViewById(R.id.tv_dot);
        }
    }
}
