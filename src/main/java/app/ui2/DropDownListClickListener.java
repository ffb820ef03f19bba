/*
 * Opens and closes a drop-down list popup beneath a DropDownListView on alternate clicks. Opening
 * inflates the popup layout and attaches an ItemAdapter over the view's items and current textView
 * text. The popup is shown 10 pixels below the view. Closing dismisses it and clears the view's
 * popupWindow field, which is the state the next click checks.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.DropDownListView;

public class DropDownListClickListener implements View.OnClickListener {
    public final DropDownListView view;

    public DropDownListClickListener(DropDownListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = layoutInflater.inflate(R.layout.dropdownlist_popupwindow, null, false);
            ListView listView = popupWindowView.findViewById(R.id.listView);
            // ItemAdapter is an inner class of the view, so it is created through the view
            // instance; no row click listener is set here.
            listView.setAdapter(view.new ItemAdapter(view.getContext(), view.items, view.textView.getText().toString()));
            view.popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.popupWindow.setBackgroundDrawable(view.getResources().getDrawable(R.color.white));
            view.popupWindow.setOutsideTouchable(true);
            view.popupWindow.showAsDropDown(view, 0, 10);
        } else {
            view.popupWindow.dismiss();
            view.popupWindow = null;
        }
    }
}
