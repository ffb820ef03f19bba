/*
 * Shows a grid of text entries whose values are string resource IDs and highlights the entry at
 * selectedPosition. The caller sets selectedPosition and rebinds; the starting value -1 highlights
 * none.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;

public class SuggestionAdapter extends RecyclerView.Adapter {
    public Context context;
    public int[] values;

    public LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted.
     */
    public int selectedPosition=-1;

    public SuggestionAdapter(int[] values, Context context, int mode) {
        this.values = values;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = inflater.inflate(R.layout.suggestion_grid_item, parent, false);
        holder = new SuggestionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // setText(int) treats the value as a string resource ID, so each element must name an
        // existing string resource.
        int value=values[position];
        ((SuggestionViewHolder) holder).infoView.setText(value);

        // Both branches set a color, so a recycled row drops its old highlight.
        if(selectedPosition==position){
            ((SuggestionViewHolder) holder).infoView.setTextColor(context.getResources().getColor(R.color.text_color29,null));
        }else
        {
            ((SuggestionViewHolder) holder).infoView.setTextColor(context.getResources().getColor(R.color.black,null));
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty.
        return values == null ? 0:values.length;
    }

    public class SuggestionViewHolder extends  RecyclerView.ViewHolder {
        public TextView infoView;
        public SuggestionViewHolder(View itemView) {
            super(itemView);
            infoView=itemView.findViewById(R.id.info_tv);
        }
    }
}
