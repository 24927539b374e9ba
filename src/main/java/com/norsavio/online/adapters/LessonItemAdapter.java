/*
 * Fills a GridView with lesson items, each shown as an icon above a title, plus a check mark when
 * the item is complete. Items arrive through setData. Progress is sequential: isEnabled lets an
 * incomplete item be tapped only when every earlier item is complete. getView greys out an
 * incomplete item when the grid's checked-positions array is non-empty and this item is not
 * checked. The icon comes from the item's video flag and disabled state, and the title from its
 * object type.
 */
package com.norsavio.online.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavio.online.R;
import com.norsavio.online.models.LessonItem;

import java.util.List;

public class LessonItemAdapter extends BaseAdapter {


    private List<LessonItem> items = null;
    private final Context mContext;

    public LessonItemAdapter(Context context) {
        mContext = context;
    }

    // Sets data to this adapter.
    public void setData(List<LessonItem> data) {
        items = data;
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null || items.get(position)==null) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {

        boolean isEnabled = true;

        // An incomplete item is only enabled when every earlier item is complete
        if(!items.get(position).isComplete()) {
            isEnabled = true;
            // Walks back from the previous item. With completion flags true, false, false, item 2
            // finds item 1 incomplete and is disabled, while item 1 sees only item 0 and stays
            // enabled; complete items always stay enabled.
            for (int i = position - 1; i >= 0; i--)
                if(!items.get(i).isComplete()) {
                    isEnabled = false;
                }
        }

        return isEnabled;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonItem item = items.get(position);
        ViewHolderItem viewHolder;
        boolean disable = false;

        if (!item.isComplete()) {
            // parent is cast to GridView. getCheckedItemPositions returns null when the grid's
            // choice mode is none, so this check relies on a choice mode being set.
            GridView gridView = (GridView) parent;
            // With position 3 checked, an incomplete item at 5 is greyed while item 3 keeps its
            // normal look; with an empty checked-positions array no item is greyed.
            if (gridView.getCheckedItemPositions().size() > 0
                    && !gridView.isItemChecked(position)) {
                disable = true;
            }
        }

        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolderItem) convertView.getTag();
        } else {

            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.list_item_lessonitem, parent, false);
            viewHolder = new ViewHolderItem(convertView);
            convertView.setTag(viewHolder);
        }

        int iconPath;


        // Video items get the computer icon and all others the activities icon, each in a disabled
        // variant when greyed.
        if (item.isVideo()) {
            iconPath = disable ? R.mipmap.icon_computer_disabled
                    : R.mipmap.icon_computer;
        } else {
            iconPath = disable ? R.mipmap.icon_activities_disabled
                    : R.mipmap.icon_activities;
        }

        Drawable icon = mContext.getResources().getDrawable(iconPath);
        String title = "";
        String objectType  = item.getObject_type();
        // Labels are compared exactly and case-sensitively; an unknown type gives an empty title,
        // and a null object type makes the switch throw NullPointerException.
        switch (objectType) {
            case "dpp-video":
                title = "PPD Video";
                break;
            case "laguage-video":
                title = "Language Video";
                break;
            case "roadmap-video":
                title = "Roadmap Video";
                break;
            case "laguage-exercise-list":
                title = "Language Activities";
                break;
            case "dpp-exercise-list":
                title = "PPD Activities";
                break;
            default:
                title = "";
                break;
        }


        // Visibility is set in both branches so a recycled cell does not keep another item's check
        // mark.
        if (item.isComplete()) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }

        // Greyed cells use the pinkish grey text colour and all others the normal text colour.
        int color = disable ? mContext.getResources().getColor(R.color.colorPinkishGrey)
                : mContext.getResources().getColor(R.color.colorText);

        viewHolder.labelView.setTextColor(color);
        // The icon goes in the top drawable slot, so it sits above the title text.
        viewHolder.labelView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        viewHolder.labelView.setText(title);

        return convertView;
    }

    /**
     * ViewHolderItem design pattern.
     */
    private static class ViewHolderItem {
        TextView labelView;
        ImageView checkView;

        ViewHolderItem(View view) {
            labelView = view.findViewById(R.id.lesson_item_title);
            checkView = view.findViewById(R.id.lesson_item_check);
        }
    }
}
