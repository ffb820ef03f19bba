/*
 * Shows the selected string of a drop-down in an inflated layout's text view, and builds rows for
 * a popup list of choices. A click on the view goes to ShortcutDropDownClickListener. The inner
 * DropDownAdapter renders items with a check mark on the selected one. A row click writes its
 * string into the text view, dismisses and clears popupWindow, and passes the string to
 * selectListener.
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
import app.ui2.ShortcutDropDownClickListener;

import java.util.ArrayList;

public class ShortcutDropDownListView extends LinearLayout {


    /**
     * Must hold the showing popup before a row is clicked, since the row handler dismisses it and
     * then sets it to null.
     */
    public PopupWindow popupWindow = null;

    public ResultListener selectListener;
    public ArrayList<String> items;


    public TextView textView;

    public ShortcutDropDownListView(Context context, AttributeSet attrs) {
        super(context,attrs, 0);
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.shortcut_dropdownlist_view,this,true);
        this.textView = findViewById(R.id.text);
        setOnClickListener(new ShortcutDropDownClickListener(this));
    }

    /**
     * Needs setData with a non-empty list first.
     */
    public void showFirstItem() {
        textView.setText(items.get(0));
    }

    /**
     * Returns the shown text with surrounding whitespace removed, not an index.
     */
    public String getSelectValue() {
        return textView.getText().toString().trim();
    }

    public void setData(ArrayList<String> itemsList) {
        items = itemsList;
    }

    public void setSelectItemListener(ResultListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSelectText(String select) {
        textView.setText(select);
    }

    /**
     * Non-static, so it is created through an instance of the outer view and shares that view's
     * text view, popup and listener.
     */
    public class DropDownAdapter extends BaseAdapter {

        public Context context;
        /**
         * Separate from the outer items field; rows are drawn from this list.
         */
        public ArrayList<String> items;
        public LayoutInflater inflater;
        /**
         * Compared with each item by equals, so it must not be null.
         */
        public String selected;

        public DropDownAdapter(Context context, ArrayList<String> items, String selected) {
            super();
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.selected = selected;
        }





        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }





        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // Row views are inflated once and their child lookups kept in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (view == null) {

                view = inflater.inflate(R.layout.dropdown_list_item,null);
                holder = new ViewHolder();

                holder.label = view.findViewById(R.id.spinner_item_label);
                holder.checkIcon = view.findViewById(R.id.selected_image);
                holder.container = view.findViewById(R.id.layout_container);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            String check = selected;
            // Both branches set colour and icon visibility, so a recycled row never keeps the
            // check mark of its previous item.
            if(check.equals(items.get(i))) {
                holder.label.setTextColor(getResources().getColor(R.color.text_color29,null));
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.label.setTextColor(getResources().getColor(R.color.text_color34,null));
            }


            holder.label.setText(items.get(i));

            // Captured by the handler below. Each getView call installs a fresh handler, so a
            // recycled row reports its new item.
            String text = items.get(i);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setText(text);
                    // The popup is both dismissed and dropped, so each new showing needs
                    // popupWindow set again.
                    popupWindow.dismiss();
                    popupWindow = null;
                    if (selectListener != null) {
                        selectListener.onResult(text);
                    }
                }
            });
            return view;
        }
    }



    /**
     * Caches one row's child views.
     */
    public static class ViewHolder {
        public TextView label;
        public ImageView checkIcon;
        public RelativeLayout container;
    }



}
