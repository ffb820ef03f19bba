/*
 * Handles touches on the feedback photo grid, where picList holds picked images and a null entry
 * is the add slot. A long press on an image removes it and re-adds a trailing null when the list
 * lacks one and has under three entries. It then updates the count label and redraws the adapter.
 * A tap on the null slot opens the gallery picker.
 */
package app.setting.listener;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.activity.setting.SuggestionsFeedbackActivity;

import app.recycler.GestureSelectionHandler;
import app.ui.adapter.PicAdapter;

public class FeedbackPhotoRemoveListener extends GestureSelectionHandler {
    public final SuggestionsFeedbackActivity activity;

    public FeedbackPhotoRemoveListener(SuggestionsFeedbackActivity activity, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity=activity;
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // Long-pressing the null add slot does nothing.
        if (activity.picList.get(position) != null) {
            activity.picList.remove(position);
            // Three images and no null slot become two images after removal, so a null slot is
            // appended again.
            if (activity.picList.get(activity.picList.size() - 1) != null &&
                    activity.picList.size() < 3) {
                activity.picList.add(null);
            }
            // Subtracts one for the null slot: two images plus the slot show "2/3".
            activity.pic_num.setText(new StringBuilder().append(activity.picList.size() - 1).append("/3").toString());
            PicAdapter adapter = activity.picAdapter;
            adapter.uris = activity.picList;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (activity.picList.get(position) == null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The picked image comes back to the activity under request code 53.
            activity.startActivityForResult(intent, 53);
        }
    }
}
