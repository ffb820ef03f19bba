/*
 * Opens device settings for the tapped row of the fragment's cooperationDevs list, using the row's
 * adapter position as the index and that entry's name as the key; long presses do nothing.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.GestureSelectionHandler;
import app.ui.adapter.DeviceListAdapter;

import com.landavel.antiobsession.fragment.DeviceFragment;

public class FunctionItemClickHandler extends GestureSelectionHandler {

    public final DeviceFragment fragment;

    public FunctionItemClickHandler(DeviceFragment fragment, RecyclerView rvMainMenu) {
        super(rvMainMenu);
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        DeviceListAdapter.DeviceListViewHolder devListViewHolder = (DeviceListAdapter.DeviceListViewHolder) holder;
        // The position is used directly as an index, so cooperationDevs must match the adapter's
        // rows.
        int pos = devListViewHolder.getAdapterPosition();
        DeviceFragment.startDeviceSettings(fragment, this.fragment.cooperationDevs.get(pos).name);
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {

    }
}
