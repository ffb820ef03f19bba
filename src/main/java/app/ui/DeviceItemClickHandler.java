/*
 * Click handler for the local device list. A tap becomes an adapter position that indexes the
 * fragment's localDevs, and one of four outcomes follows: a toast, opening device settings, a
 * confirm prompt that leads on to unbinding, or a no-network toast. The unbind path keeps its
 * prompt in the fragment's unbindConfirmDialog field so a later tap or the prompt's own listener
 * can close it.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ConfirmDialog;
import app.model.ShortcutItem;
import app.recycler.GestureSelectionHandler;
import app.ui.adapter.DeviceListAdapter;
import app.util.DeviceUtils;
import app.util.ToastUtils;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.fragment.DeviceFragment;

public class DeviceItemClickHandler extends GestureSelectionHandler {

    public final DeviceFragment fragment;

    public DeviceItemClickHandler(DeviceFragment fragment, RecyclerView rvMainMenu) {
        super(rvMainMenu);
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        DeviceListAdapter.DeviceListViewHolder devListViewHolder = (DeviceListAdapter.DeviceListViewHolder) holder;
        // The position is used directly as an index, so localDevs must stay in step with the
        // adapter's rows.
        int pos = devListViewHolder.getAdapterPosition();
        if (!DeviceUtils.isNonStandardDevice()) {
            ToastUtils.showToastResId(fragment.getContext(), R.string.slave_mode_cannot_enter_info);
        } else if (fragment.localDevs.get(pos).hwCode != null && !fragment.localDevs.get(pos).hwCode.isEmpty() || MyApplication.instance.devType != 1) {
            DeviceFragment.startDeviceSettings(fragment, fragment.localDevs.get(pos).name);
        } else if (DeviceUtils.isNetworkConnected(fragment.getContext())) {
            Context context = fragment.getContext();
            ShortcutItem device = fragment.localDevs.get(pos);
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, new UnbindDialogListener(fragment, device, context));
            Dialog confirmDialog = fragment.unbindConfirmDialog;
            // Any dialog still held in unbindConfirmDialog is dismissed before the field is overwritten,
            // so no earlier dialog stays open without a reference.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                fragment.unbindConfirmDialog.dismiss();
            }
            // The confirm label is set on the builder before the dialog is created from it.
            builder.confirmTextRes = R.string.bind_dev_next_step;
            fragment.unbindConfirmDialog = builder.createFromResId(R.string.confirm_unregedit_info_lable);
            fragment.unbindConfirmDialog.show();
        } else {
            ToastUtils.showToastResId(fragment.getContext(), R.string.network_not_Available);
        }
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {

    }
}
