/*
 * Opens and closes the week-day checkbox popup under a CheckboxListView on alternate clicks. On
 * the first click it inflates the popup layout and fills the list with a WeekAdapter built from
 * the items and the current selection text. It then shows the popup below the view and sends row
 * taps to CheckboxItemClickListener. The next click dismisses it and clears the view's popupWindow
 * field, so the click after that rebuilds it.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.CheckboxListView;

public class CheckboxListViewClickListener implements View.OnClickListener {
    public final CheckboxListView view;

    public CheckboxListViewClickListener(CheckboxListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = layoutInflater.inflate(R.layout.dialog_checkbox_dropdownlist_popupwindow, null, false);
            ListView listView = popupWindowView.findViewById(R.id.listView);
            // The current text of selectTextView is handed to the adapter along with the items.
            listView.setAdapter(new CheckboxListView.WeekAdapter(view.getContext(), view.items, view.selectTextView.getText().toString()));
            view.popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.popupWindow.setBackgroundDrawable(view.getResources().getDrawable(R.color.white));
            view.popupWindow.setOutsideTouchable(true);
            // Anchored to the view's bottom-left corner with a 10 pixel downward offset.
            view.popupWindow.showAsDropDown(view, 0, 10);

            listView.setOnItemClickListener(new CheckboxItemClickListener(view));
        } else {
            view.popupWindow.dismiss();
            // Setting the field back to null is how the next click knows to build a fresh popup.
            view.popupWindow = null;
        }
    }
}
