/*
 * Handles a tap on a row of the week-day checkbox popup. It toggles that row's checkbox and
 * records the new state in WeekAdapter's static checkedStates map, which every adapter of that
 * class shares. It moves the owning view's selectedIndex up or down, then builds a summary text
 * from the whole map. That text goes to selectTextView and, when a select listener is set, to the
 * listener's builder.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import com.landavel.antiobsession.view.CheckboxListView;

import app.text.StringUtils;

import app.dialog.WeekSelectListener;

import java.util.HashMap;

public class CheckboxItemClickListener implements AdapterView.OnItemClickListener {
    public final CheckboxListView view;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The row's tag must be the WeekAdapter.ViewHolder the adapter stored, or this cast
        // throws.
        CheckboxListView.WeekAdapter.ViewHolder viewHolder = (CheckboxListView.WeekAdapter.ViewHolder) view.getTag();
        viewHolder.checkBox.toggle();
        CheckboxListView.WeekAdapter.checkedStates.put(pos, viewHolder.checkBox.isChecked());

        if (viewHolder.checkBox.isChecked()) {
            // selectedIndex counts checked rows: plus one on check, minus one on uncheck.
            this.view.selectedIndex += 1;
        }
        else {
            this.view.selectedIndex -= 1;
        }

        HashMap<Integer, Boolean> checkedStates = CheckboxListView.WeekAdapter.checkedStates;

        // Keys 0..6 are the days of the week; 0..4 are the working days.
        String text;
        // get returns a Boolean that is unboxed here, so keys 0 to 6 must all be in the map; a
        // missing key throws NullPointerException.
        if (checkedStates.get(0) && checkedStates.get(1) && checkedStates.get(2)
                && checkedStates.get(3) && checkedStates.get(4) && checkedStates.get(5)
                && checkedStates.get(6)) {
            // All seven days checked gives this first fixed string; the next branch gives the
            // second one for exactly keys 0 to 4.
            text = "\u6bcf\u5929";
        } else if (checkedStates.get(0) && checkedStates.get(1) && checkedStates.get(2)
                && checkedStates.get(3) && checkedStates.get(4)
                && !checkedStates.get(5) && !checkedStates.get(6)) {
            text = "\u5de5\u4f5c\u65e5";
        } else {
            // If no key is checked, text stays null and the text view is set to null.
            text = null;
            // Keys must run from 0 to size()-1 and weekNames must cover them. Example: only 1 and 3
            // checked gives weekNames[1] + "," + weekNames[3].
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    if (text == null) {
                        text = this.view.weekNames[i];
                    } else {
                        text = text.concat(StringUtils.newBuilder(",").append(this.view.weekNames[i]).toString());
                    }
                }
            }
        }

        if (this.view.selectItemListener != null) {
            ((WeekSelectListener) this.view.selectItemListener).builder.weekText = text;
        }
        this.view.selectTextView.setText(text);
    }

    public CheckboxItemClickListener(CheckboxListView view) {
        this.view = view;
    }
}
