/*
 * Toggles the shortcut drop-down popup under a ShortcutDropDownListView on alternate clicks.
 * Opening inflates the shortcut popup layout and binds the view's inner DropDownAdapter over its
 * items and current textView text. It then shows the popup 10 pixels below the view on the
 * bg_color9 background. Closing dismisses the popup and sets popupWindow back to null.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.ShortcutDropDownListView;

public class ShortcutDropDownClickListener implements View.OnClickListener {
    public final ShortcutDropDownListView view;

    public ShortcutDropDownClickListener(ShortcutDropDownListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = layoutInflater.inflate(R.layout.shortcut_dropdownlist_popupwindow, null, false);
            ListView listView = popupWindowView.findViewById(R.id.listView);
            listView.setAdapter(view.new DropDownAdapter(view.getContext(), view.items, view.textView.getText().toString()));
            view.popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // This popup uses bg_color9 where the other drop-downs use white.
            view.popupWindow.setBackgroundDrawable(view.getResources().getDrawable(R.color.bg_color9));
            view.popupWindow.setOutsideTouchable(true);
            view.popupWindow.showAsDropDown(view, 0, 10);
        } else {
            view.popupWindow.dismiss();
            // Clearing the field makes the next click rebuild the popup.
            view.popupWindow = null;
        }
    }
}
