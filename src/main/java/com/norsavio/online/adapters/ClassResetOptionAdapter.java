/*
 * Feeds a list view with reset options, each row showing an option's title and description.
 * getView hands off to getDataRow, which fetches the option through getItem. It fills a row whose
 * child views are cached in a ViewHolderItem, which is stored as the row's tag.
 */
package com.norsavio.online.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsavio.online.R;
import com.norsavio.online.models.ClassResetOption;

import java.util.List;

/*
    Custom adapter to render the list of reset options
 */
public class ClassResetOptionAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<ClassResetOption> dataList;


    public ClassResetOptionAdapter(Activity activity, List<ClassResetOption> data) {
        this.dataList = data;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (dataList == null) return 0;
        return dataList.size();
    }

    @Override
    public ClassResetOption getItem(int position) {
        // Returns null for a null entry; an index outside the list still throws from List.get.
        if (dataList == null || dataList.get(position) == null) {
            return null;
        } else {
            return dataList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows its position rather than its option
        // when the list changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is clickable.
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
        TextView messageView;

        ViewHolderItem(View rowView) {
            labelView = rowView.findViewById(R.id.labelView);
            messageView = rowView.findViewById(R.id.messageView);
        }

    }

    /**
     * Builds the row for the given position, reusing convertView when it carries a holder.
     */
    private View getDataRow(int pos, View convertView, ViewGroup parent) {

        ClassResetOption item = getItem(pos);
        ViewHolderItem viewHolder;


        // A recycled row is reused only when it carries a holder tag. Otherwise a new row is
        // inflated with the parent's layout params but is not attached to it, and its holder is
        // tagged on for later reuse.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolderItem) convertView.getTag();
        } else {


            LayoutInflater inflater = LayoutInflater.from(mActivity);

            convertView = inflater.inflate(R.layout.list_item_classresetoption, parent, false);
            viewHolder = new ViewHolderItem(convertView);


            convertView.setTag(viewHolder);
        }


        // Both texts are set on every call, because a reused row still shows the previous option's
        // values.
        viewHolder.labelView.setText(item.getTitle());
        viewHolder.messageView.setText(item.getDescription());

        return convertView;
    }

}
