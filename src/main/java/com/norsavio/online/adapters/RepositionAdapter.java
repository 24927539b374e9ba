/*
 * Feeds a ListView with Reposition items that the caller supplies through setData, which swaps the
 * reference and leaves calling notifyDataSetChanged to the caller. Each row shows the activity id,
 * the classroom name, and the date formatted in UTC with day, month, weekday and time. Rows are
 * recycled through a tagged view holder, the same as in the notification list.
 */
package com.norsavio.online.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsavio.online.R;
import com.norsavio.online.models.Reposition;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>An adapter for a list of Reposition items.</p>
 */
@SuppressWarnings("ALL")
public class RepositionAdapter
        extends BaseAdapter
{
    private final Context mContext;

    /**
     * Null until setData is called; while null, getCount returns 0.
     */
    private List<Reposition> mItems = null;

    public RepositionAdapter(Context mContext)
    {
        this.mContext = mContext;
    }

    public void setData(List<Reposition> data)
    {
        mItems = data;
    }

    @Override
    public int getCount()
    {
        if (mItems == null) return 0;
        return mItems.size();
    }

    @Override
    public Reposition getItem(int i)
    {
        // Yields null for a missing list or a null entry; an out-of-range index is still passed to
        // the list.
        if (mItems == null || mItems.get(i) == null)
        {
            return null;
        }
        else
        {
            return mItems.get(i);
        }
    }

    @Override
    public long getItemId(int i)
    {
        // Uses position as the id, so the id does not follow an item when the data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        Reposition item = getItem(i);

        View rowView = view;

        ViewHolderItem viewHolder;

        // Inflates only when there is no recycled row or it lacks a holder tag; the parent
        // supplies layout params, and the ListView does the attaching.
        if (rowView == null || rowView.getTag() == null)
        {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            rowView = mInflater.inflate(R.layout.list_item_repositionitem, viewGroup, false);

            // configure view holder
            viewHolder = new ViewHolderItem(rowView);

            rowView.setTag(viewHolder);
        }

        // holder exists fill it with the information you need.
        viewHolder = (ViewHolderItem) rowView.getTag();

        // The title slot displays the activity id rather than a separate name.
        viewHolder.titleView.setText(item.getActivity_id());
        viewHolder.classView.setText(item.getClassroom_name());

        // For day 7, month 3 at 14:05 UTC this yields "07/03", the English weekday name, a middle
        // dot, then "14:05"; a formatter is built per row.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM EEEE · HH:mm", Locale.US);
        // UTC keeps the shown hour equal to the stored UTC time regardless of the device's zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String hour = sdf.format(item.getDate());

        viewHolder.dateView.setText(hour);

        return rowView;
    }

    // -----------------------------------------------------------------------------------------------
    private static class ViewHolderItem
    {
        TextView titleView;
        TextView dateView;
        TextView classView;


        ViewHolderItem(View view)
        {
            titleView = view.findViewById(R.id.reposition_activity);
            dateView = view.findViewById(R.id.reposition_date);
            classView = view.findViewById(R.id.reposition_class);
        }
    }
}
