/*
 * Shows or hides the large drop-down popup of a DropDownListViewLarge, keyed on whether the view's
 * popupWindow field is null. Showing inflates the large popup layout and binds an ItemAdapter over
 * the items and the current textView text. It then places the popup 10 pixels below the view.
 * Hiding dismisses the popup and nulls the field so a later click builds a new one.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.DropDownListViewLarge;

public class DropDownListLargeClickListener implements View.OnClickListener {
    public final DropDownListViewLarge view;

    public DropDownListLargeClickListener(DropDownListViewLarge view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = layoutInflater.inflate(R.layout.dropdownlist_popupwindow_large, null, false);
            ListView listView = popupWindowView.findViewById(R.id.listView);
            // The adapter receives the displayed text with the items.
            listView.setAdapter(view.new ItemAdapter(view.getContext(), view.items, view.textView.getText().toString()));
            view.popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.popupWindow.setBackgroundDrawable(view.getResources().getDrawable(R.color.white));
            view.popupWindow.setOutsideTouchable(true);
            view.popupWindow.showAsDropDown(view, 0, 10);
        } else {
            view.popupWindow.dismiss();
            // The field is the only open or closed marker these clicks use.
            view.popupWindow = null;
        }
    }
}
