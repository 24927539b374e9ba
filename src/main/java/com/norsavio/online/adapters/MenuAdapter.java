/*
 * Backs a menu list with an insertion-ordered map, showing each value as a row label, while each
 * key is found by the same position. getItem and getItemKey both walk the map in iteration order,
 * so position n means the n-th inserted entry for both. getDataRow uses getItem to fill rows built
 * around a cached ViewHolderItem.
 */
package com.norsavio.online.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsavio.online.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MenuAdapter extends BaseAdapter {

    private Activity mActivity;
    private LinkedHashMap<String, String> dataList;


    /**
     * The raw map is stored without type checks, so keys and values must be Strings or a
     * ClassCastException appears when they are read.
     */
    public MenuAdapter(Activity activity, LinkedHashMap data) {
        this.dataList = data;
        this.mActivity = activity;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        // The map must be non-null here.
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        // Copies all values on each call. A position past the end gives null: with 3 entries,
        // position 3 fails the test 2 >= 3.
        ArrayList<String> mapValues = new ArrayList<>(dataList.values());
        if (mapValues.size() - 1 >= position) {
            return mapValues.get(position);
        } else {
            return null;
        }

    }

    public String getItemKey(int position) {
        int counter = 0;
        // Counts keys in insertion order until the counter reaches position; for keys a, b, c,
        // position 1 returns b, and positions past the end return null.
        for (String key : dataList.keySet()) {
            if (counter == position) {
                return key;
            }
            counter += 1;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getDataRow(position, convertView, parent);

    }

    /**
     * ViewHolderItem design pattern.
     */
    private static class ViewHolderItem {
        TextView labelView;

        ViewHolderItem(View rowView) {
            labelView = rowView.findViewById(R.id.labelView);
        }

    }

    /**
     * Builds the row for the given position, reusing convertView when it carries a holder.
     */
    private View getDataRow(int pos, View convertView, ViewGroup parent) {

        String item = getItem(pos);
        ViewHolderItem viewHolder;


        // A row is reused only when its tag holds a holder; otherwise a new one is inflated
        // without attaching it and then tagged.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolderItem) convertView.getTag();
        } else {


            LayoutInflater inflater = LayoutInflater.from(mActivity);

            convertView = inflater.inflate(R.layout.list_item_dashboard_services_menu, parent, false);
            viewHolder = new ViewHolderItem(convertView);


            convertView.setTag(viewHolder);
        }


        // The label shows the map value at this position, not its key.
        viewHolder.labelView.setText(item);


        return convertView;
    }

}
