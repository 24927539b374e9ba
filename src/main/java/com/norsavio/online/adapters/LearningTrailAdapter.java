/*
 * Lists learning trail entries in a ListView, each row showing the activity id of its entry. The
 * row that the ListView reports as checked also gets white text, a visible next label and the
 * entry's date as dd/MM/yyyy in UTC. Data arrives through setData, and the highlight is worked out
 * from the parent's checked position each time getView builds a row.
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
import com.norsavio.online.models.LearningTrail;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LearningTrailAdapter extends BaseAdapter {


    private List<LearningTrail> mItems = null;
    private LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Switched to UTC in the constructor, so an instant late on the 4th in UTC prints as day 04
     * even where local time is already the 5th.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);


    public LearningTrailAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // Sets data to this adapter.
    public void setData(List<LearningTrail> data) {
        // setData itself sends no change notification, so a redraw has to be triggered by the
        // caller.
        mItems = data;
    }

    @Override
    public int getCount() {
        if (mItems == null) return 0;
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a null entry; an index outside the list still throws.
        if (mItems == null || mItems.get(position)==null) {
            return null;
        } else {
            return mItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads mItems directly, so data must be set and the position must be in range before rows
        // are built.
        LearningTrail item = mItems.get(position);
        ViewHolderItem viewHolder;

        // A row is reused only when it carries a holder tag; otherwise a new one is inflated and
        // tagged for later reuse.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolderItem) convertView.getTag();
        } else {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.list_item_learning_trail, parent, false);
            viewHolder = new ViewHolderItem(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.lessonNameTextView.setText(item.getActivity().getId());

        // parent is cast to ListView, so the adapter has to be attached to one. With no checked
        // item getCheckedItemPosition returns INVALID_POSITION (-1), which matches no row.
        if(((ListView) parent).getCheckedItemPosition() == position){
            viewHolder.lessonNameTextView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            viewHolder.lessonNext.setVisibility(View.VISIBLE);
            // The date is set only for the checked row; every other row hides the date view, so a
            // recycled row's stale date is never visible.
            viewHolder.lessonDateTextView.setText(dateFormatter.format(item.getDate()));
            viewHolder.lessonDateTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lessonNameTextView.setTextColor(mContext.getResources().getColor(R.color.colorText));
            viewHolder.lessonNext.setVisibility(View.GONE);
            viewHolder.lessonDateTextView.setVisibility(View.GONE);
        }



        return convertView;

    }

    /**
     * ViewHolderItem design pattern.
     */
    private static class ViewHolderItem {
        TextView lessonNameTextView;
        TextView lessonNext;
        TextView lessonDateTextView;

        ViewHolderItem(View view) {
            lessonNameTextView = view.findViewById(R.id.lessonName);
            lessonNext = view.findViewById(R.id.lessonNextLabel);
            lessonDateTextView = view.findViewById(R.id.lessonDate);

        }
    }
}
