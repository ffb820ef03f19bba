/*
 * Connects gesture detection on the feedback type list to that list's adapter.
 * GestureSelectionHandler, built on the RecyclerView, passes taps here, and the handler writes the
 * selection straight into the activity's feedTypeAdapter.
 */
package app.setting.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.activity.setting.SuggestionsFeedbackActivity;

import app.recycler.GestureSelectionHandler;
import app.ui.adapter.SuggestionAdapter;

/**
 * A tap stores the tapped position as the feedback type adapter's selection. Long press is
 * ignored.
 */
public class FeedbackTypeClickListener extends GestureSelectionHandler {
    public final SuggestionsFeedbackActivity activity;

    public FeedbackTypeClickListener(SuggestionsFeedbackActivity activity, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity=activity;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        // This may be RecyclerView.NO_POSITION (-1) while the row is being removed; that value is
        // stored unchanged.
        int position = holder.getAdapterPosition();
        SuggestionAdapter adapter = activity.feedTypeAdapter;
        // Only the index is kept on the adapter; the previous selection is overwritten.
        adapter.selectedPosition = position;
        // Rebinds every row so both the old and the new selection redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {
    }
}
