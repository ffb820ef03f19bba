/*
 * A tappable selector: the constructor inflates dialog_drop_down_list_view into this layout, keeps
 * its text field and sends clicks on the whole view to DropDownListDialogClickListener.
 * ItemAdapter draws each string of its own list as a row, and the row equal to selectedValue gets
 * a visible image and a different text color. Tapping a row writes its string into the text field,
 * dismisses and clears the shared popupWindow, then passes the string to selectItemListener if one
 * is set. getSelectValue reads the current text back.
 */
package com.landavel.antiobsession.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavel.antiobsession.R;

import app.callback.ResultListener;
import app.ui2.DropDownListDialogClickListener;

import java.util.ArrayList;

public class DropDownListDialogView extends LinearLayout {
    public TextView textView;
    public ResultListener selectItemListener;
    public PopupWindow popupWindow = null;
    public ArrayList<String> items;

    public DropDownListDialogView(final Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated layout becomes children of this view, which the next
        // findViewById relies on to find R.id.text.
        inflater.inflate(R.layout.dialog_drop_down_list_view, this, true);
        textView = findViewById(R.id.text);
        this.setOnClickListener(new DropDownListDialogClickListener(this));
    }

    /**
     * Trims surrounding whitespace, so a shown " Weekly " is returned as "Weekly".
     */
    public String getSelectValue() {
        return textView.getText().toString().trim();
    }
    public void setData(ArrayList<String> items) {
        this.items = items;
    }
    public void setSelectText(String text) {
        textView.setText(text);
    }
    public void setSelectItemListener(ResultListener selectItemListener) {
        this.selectItemListener = selectItemListener;
    }

    public static class ItemHolder {
        public TextView label;
        public ImageView selectedImage;
        public RelativeLayout container;
    }
    /**
     * Inner, not static, so its rows can write textView and reach popupWindow, selectItemListener
     * and getResources of the enclosing view; its items list is separate from the one setData
     * stores.
     */
    public class ItemAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<String> items;
        public LayoutInflater inflater;
        public String selectedValue;
        public ItemAdapter(Context context, ArrayList<String> items, String selectedValue) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.selectedValue = selectedValue;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dailog_drop_down_list_item, null);
                holder = new ItemHolder();
                holder.label = convertView.findViewById(R.id.spinner_item_label);
                holder.selectedImage = convertView.findViewById((R.id.selected_image));
                holder.container = convertView.findViewById(R.id.layout_container);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // selectedValue must be non-null here; both branches set the color and image
            // visibility because a recycled row keeps whatever its previous item left.
            if (selectedValue.equals(items.get(position))) {
                holder.label.setTextColor(getResources().getColor(R.color.text_color29, null));
                holder.selectedImage.setVisibility(VISIBLE);
            } else {
                holder.selectedImage.setVisibility(GONE);
                holder.label.setTextColor(getResources().getColor(R.color.text_color34, null));
            }
            holder.label.setText(items.get(position));
            String item = items.get(position);
            // The listener is set on every bind so a recycled row reports its current item rather
            // than the one it last showed.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setText(item);
                    // popupWindow must already be set when a row is tapped; clearing it afterwards
                    // drops the reference to the dismissed window.
                    popupWindow.dismiss();
                    popupWindow = null;
                    if (selectItemListener != null) {
                        selectItemListener.onResult(item);
                    }
                }
            });

            return convertView;
        }
    }
}
