/*
 * Builds a dropdown-like row for choosing weekdays: the view inflates a layout with one text
 * field, loads the week name array and hands clicks to a CheckboxListViewClickListener given this
 * view. Callers supply items and a CheckboxSelectListener, and read or write the shown text.
 * WeekAdapter turns a saved selection string into one checked flag per row index, with 周一 to 周日 at
 * indices 0 to 6, and binds those flags to recycled item views.
 */
package com.landavel.antiobsession.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landavel.antiobsession.R;

import app.callback.CheckboxSelectListener;
import app.ui2.CheckboxListViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckboxListView extends LinearLayout
{

    public Context context;
    public PopupWindow popupWindow = null;
    public TextView selectTextView;
    public ArrayList<String> items;
    public CheckboxSelectListener selectItemListener;
    public int selectedIndex;
    public static final int DEFAULT_INDEX = 0;
    public String[] weekNames;

    public CheckboxListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated layout a child of this LinearLayout, so the
        // findViewById below finds the text view.
        inflater.inflate(R.layout.select_week_dropdownlist_view, this, true);
        selectTextView = (TextView) findViewById(R.id.text);
        this.setOnClickListener(new CheckboxListViewClickListener(this));
        weekNames =this.context.getResources().getStringArray(R.array.week);
    }

    public String getSelectValue()
    {
        // Trims surrounding whitespace, so a padded label still compares equal to its plain text.
        return selectTextView.getText().toString().trim();
    }

    public void setData(ArrayList<String> items)
    {
        // Stores the given list as is; this view does not copy it or display it by itself.
        this.items = items;
    }

    /**设置通知Item选项被点击的监听器
     */
    public void setSelectItemListener(CheckboxSelectListener l)
    {
        this.selectItemListener = l;
    }

    public void setSelectText(String text)
    {
        selectTextView.setText(text);
    }

    public static class WeekAdapter extends BaseAdapter
    {
        public ArrayList<String> items;
        public LayoutInflater inflater;
        public Context context;
        /**
         * Static, so all WeekAdapter instances share one map and each constructor replaces it;
         * keys are row positions.
         */
        public static HashMap<Integer, Boolean> checkedStates;

        public WeekAdapter(Context context, ArrayList<String> items, String state)
        {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            checkedStates = new HashMap<Integer, Boolean>();
            // 首先将保存checkbox的哈希表中的数据都设为false
            for (int i = 0; i < this.items.size(); i++)
            {
                checkedStates.put(i, false);
            }

            // A null state leaves all rows unchecked.
            if (state == null)
            {

            } else if ("工作日".equals(state))
            {
                // 工作日 checks the first five indices, 0 to 4.
                for (int i = 0; i < 5; i++)
                {
                    checkedStates.put(i, true);

                }
            } else
            {
                // 每天 also continues to the name checks below, which can only add more true values.
                if("每天".equals(state))//如果为每天，那么将全部日期的CheckBox都设定为选中状态
                {
                    for (int i = 0; i < items.size(); i++)
                    {
                        checkedStates.put(i, true);
                    }
                }
                //如果里面有周1的字段，就将周一的状态设置为打√
                if (state.contains("周一"))
                {
                    checkedStates.put(0, true);
                }
                if (state.contains("周二"))
                {
                    checkedStates.put(1, true);
                }
                if (state.contains("周三"))
                {
                    checkedStates.put(2, true);
                }
                if (state.contains("周四"))
                {
                    checkedStates.put(3, true);
                }
                if (state.contains("周五"))
                {
                    checkedStates.put(4, true);
                }
                if (state.contains("周六"))
                {
                    checkedStates.put(5, true);
                }
                if (state.contains("周日"))
                {
                    checkedStates.put(6, true);
                }
            }
        }

        @Override
        public int getCount()
        {
            if (items == null)
            {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Always null; row labels are read from items by position instead.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // Holder pattern: a new row view is inflated once with its children cached in the tag,
            // and recycled views reuse them.
            if (convertView == null)
            {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.select_week_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.item_tv);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(items.get(position));
            // The checked state is set on every bind so a recycled row does not keep the previous
            // row's tick.
            holder.checkBox.setChecked(checkedStates.get(position));
            return convertView;
        }

        public class ViewHolder
        {
            public TextView textView;
            public CheckBox checkBox;
        }

    }

}
