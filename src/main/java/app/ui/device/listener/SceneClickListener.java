/*
 * Toggles scene selection on the add-scene grid. A tap adds the tapped base scene's name to
 * selectedScenes, or removes it if it is already there. That list is then handed to the adapter as
 * its checked items, and the grid is redrawn.
 */
package app.ui.device.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.activity.device.AddSceneActivity;

import app.recycler.GestureSelectionHandler;
import app.ui.adapter.SceneGridAdapter;

public class SceneClickListener extends GestureSelectionHandler {
    public final AddSceneActivity activity;

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        SceneGridAdapter.SceneGridViewHolder itemViewHolder = (SceneGridAdapter.SceneGridViewHolder) holder;
        // The holder's position field indexes baseScenes, so the grid must show scenes in
        // baseScenes order.
        String sceneName = activity.baseScenes.get(itemViewHolder.position);
        if (activity.selectedScenes.contains(sceneName)) {
            activity.selectedScenes.remove(sceneName);
        } else {
            activity.selectedScenes.add(sceneName);
        }
        activity.sceneAdapter.checkedItems = activity.selectedScenes;
        activity.sceneAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {

    }

    public SceneClickListener(AddSceneActivity activity, RecyclerView rv) {
        super(rv);
        this.activity = activity;
    }
}
