/*
 * Lists levels in a ListView by title. The row that the ListView reports as checked is drawn in
 * white and the rest in the normal text colour. Data comes through setData, and getView reads each
 * level through getItem and reuses rows whose tag holds a cached ViewHolderItem.
 */
package com.norsavio.online.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavio.online.R;
import com.norsavio.online.models.Level;

import java.util.List;

public class LevelAdapter extends BaseAdapter {


    private List<Level> mItems = null;
    private final Context mContext;

    public LevelAdapter(Context context) {
        mContext = context;
    }

    // Sets data to this adapter.
    public void setData(List<Level> data) {
        mItems = data;
    }

    @Override
    public int getCount() {
        if (mItems == null) return 0;
        // A null list gives zero rows.
        return mItems.size();
    }

    @Override
    public Level getItem(int position) {
        // Returns null for a missing list or a null entry; an index outside the list still throws.
        if (mItems == null || mItems.get(position)==null) {
            return null;
        } else {
            return mItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions, not levels.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Level item = getItem(position);
        ViewHolderItem viewHolder;

        // A row is reused only when its tag holds a holder; a new row is inflated with the
        // parent's layout params, left unattached, and tagged.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolderItem) convertView.getTag();
        } else {

            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.list_item_levelitem, parent, false);
            viewHolder = new ViewHolderItem(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.labelView.setText(item.getTitle());

        // parent must be a ListView. The colour is reset in both branches so recycled rows lose an
        // earlier highlight, and when nothing is checked the -1 result matches no row.
        if(((ListView) parent).getCheckedItemPosition() == position){
            viewHolder.labelView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        } else {
            viewHolder.labelView.setTextColor(mContext.getResources().getColor(R.color.colorText));
        }


        return convertView;
    }

    /**
     * ViewHolderItem design pattern.
     */
    private static class ViewHolderItem {
        TextView labelView;

        ViewHolderItem(View view) {
            labelView = view.findViewById(R.id.level_item_title);
        }
    }
}
