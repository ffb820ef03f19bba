/*
 * Shows a vertical timeline of LabelPair entries, with the title as the time text and the content
 * beside it. The first headerCount rows are headers: black text, the header dot and a hidden
 * header line. The other rows are gray, with the normal dot and a visible line. entries stays null
 * until the caller assigns it, and the list counts as empty until then.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LabelPair;

import com.landavel.antiobsession.R;

import java.util.ArrayList;

public class TimelineAdapter extends RecyclerView.Adapter {

    public ArrayList<LabelPair> entries;
    public Context context;
    /**
     * Rows 0 through headerCount-1 are headers. For example, headerCount 1 marks only the first
     * entry, and 0 marks none.
     */
    public int headerCount=0;

    public TimelineAdapter(Context context) {

        this.context=context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.msg_list_item, parent, false);
        return new TimelineViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimelineViewHolder viewHolder = (TimelineViewHolder) holder;
        LabelPair timelineEntry = entries.get(position);
         //是否是header
         boolean isHeader = (position < headerCount);
        // Every style is set in both branches, so a recycled row switches cleanly between header
        // and normal looks.
        if (isHeader==true) {
                (viewHolder).headerLineView.setVisibility(View.INVISIBLE);
                (viewHolder).timeView.setTextColor(Color.BLACK);
                (viewHolder).contentView.setTextColor(Color.BLACK);
                (viewHolder).dotView.setBackgroundResource(R.drawable.timeline_dot_header);
        } else if (isHeader==false) {
                (viewHolder).headerLineView.setVisibility(View.VISIBLE);
                (viewHolder).timeView.setTextColor(Color.GRAY);
                (viewHolder).contentView.setTextColor(Color.GRAY);
                (viewHolder).dotView.setBackgroundResource(R.drawable.timeline_dot_normal);
        }

        (viewHolder).timeView.setText(timelineEntry.title);
        (viewHolder).contentView.setText(timelineEntry.content);
    }

    @Override
    public int getItemCount() {
        return (entries == null ? 0 : entries.size());
    }


    @Override
    public int getItemViewType(int position) {
         // Header rows get view type 0 and the rest type 1, so RecyclerView reuses header views
         // only for header positions. Both types inflate the same layout.
         return (position < headerCount) ? 0 : 1;
    }

    public class TimelineViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView contentView;
        public TextView headerLineView;
        public TextView dotView;
        public TimelineViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.tv_time);
            contentView = view.findViewById(R.id.tv_context);
            headerLineView = view.findViewById(R.id.tv_header_line);
            dotView = view.findViewById(R.id.tv_dot);

            // Setting a listener, even an empty one, makes timeView clickable, so taps on it are
            // handled by timeView itself.
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
    }
}
