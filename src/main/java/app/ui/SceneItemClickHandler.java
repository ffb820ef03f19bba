/*
 * Maps a tap on the scene grid to one of three scene activities by comparing the tapped entry's
 * name with the first three entries of the fragment's sceneNames; a name matching none of them
 * starts nothing.
 */
package app.ui;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.GestureSelectionHandler;
import app.ui.adapter.SceneGridAdapter;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.activity.scene.SceneBackHomeActivity;
import com.landavel.antiobsession.activity.scene.SceneLostLockActivity;
import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;
import com.landavel.antiobsession.fragment.SceneFragment;

public class SceneItemClickHandler extends GestureSelectionHandler {

    public final SceneFragment fragment;

    public SceneItemClickHandler(SceneFragment fragment, RecyclerView rvMainMenu) {
        super(rvMainMenu);
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        Intent intent = null;
        SceneGridAdapter.SceneGridViewHolder sceneViewHolder = (SceneGridAdapter.SceneGridViewHolder) holder;
        // Reads the view holder's own position field rather than asking the adapter, so that field
        // must hold the row's index into sceneNames.
        String name = this.fragment.sceneNames.get(sceneViewHolder.position);
        // Names are compared, not indexes, so if two entries share a name the earliest match wins.
        // sceneNames needs at least two entries; the third is read only when defaultSceneEnabled
        // is true, because && short-circuits.
        if (this.fragment.sceneNames.get(0).equals(name)) {
            intent = new Intent(this.fragment.getContext(), SceneShotcutKeyActivity.class);
        } else if (this.fragment.sceneNames.get(1).equals(name)) {
            intent = new Intent(this.fragment.getContext(), SceneLostLockActivity.class);
        } else if (MyApplication.instance.defaultSceneEnabled && this.fragment.sceneNames.get(2).equals(name)) {
            intent = new Intent(this.fragment.getContext(), SceneBackHomeActivity.class);
        }
        if (intent != null) {
            fragment.startActivity(intent);
        }
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {

    }
}
