/*
 * Feeds a ListView with notifications that the caller supplies through setData, which only swaps
 * the list reference and does not call notifyDataSetChanged. Each row shows the title, the
 * creation time as relative text from PrettyTime, the message, and an unread marker that is
 * visible only for unread items. Rows are recycled through a tagged view holder.
 */
package com.norsavio.online.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsavio.online.R;
import com.norsavio.online.models.Notification;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * <p>An adapter for a list of Notification items.</p>
 */
@SuppressWarnings("ALL")
public class NotificationAdapter
        extends BaseAdapter
{
    private final Context mContext;

    /**
     * Stays null until setData is called, and getCount reports 0 meanwhile.
     */
    private List<Notification> mItems = null;

    public NotificationAdapter(Context mContext)
    {
        this.mContext = mContext;
    }

    public void setData(List<Notification> data)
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
    public Notification getItem(int i)
    {
        // Returns null when no list is set or the entry itself is null; the index must still be
        // within the list's range.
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
        // The id is just the position, so it does not stay with an item when the data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        Notification item = getItem(i);

        View rowView = view;

        ViewHolderItem viewHolder;

        // A recycled row is reused only if it carries a holder tag; otherwise a new row is
        // inflated, with the parent passed for layout params but not attached, since the ListView
        // attaches it.
        if (rowView == null || rowView.getTag() == null)
        {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            rowView = mInflater.inflate(R.layout.list_item_notificationitem, viewGroup, false);

            // configure view holder
            viewHolder = new ViewHolderItem(rowView);

            rowView.setTag(viewHolder);
        }

        // holder exists fill it with the information you need.
        viewHolder = (ViewHolderItem) rowView.getTag();

        viewHolder.titleView.setText(item.getTitle());

        // PrettyTime formats created_at relative to the current time, giving text such as "3 hours
        // ago"; a new instance is made for each row.
        PrettyTime p = new PrettyTime();
        viewHolder.dateView.setText(p.format(item.getCreated_at()));
        viewHolder.messageView.setText(item.getMessage());

        // INVISIBLE keeps the marker's space so row layout does not shift, and both branches set
        // visibility because recycled rows keep their previous state.
        if(item.is_read())
        {
            viewHolder.unreadIndicatorView.setVisibility(View.INVISIBLE);
        }
        else
        {
            viewHolder.unreadIndicatorView.setVisibility(View.VISIBLE);
        }


        return rowView;
    }

    // -----------------------------------------------------------------------------------------------
    private static class ViewHolderItem
    {
        TextView titleView;
        TextView dateView;
        TextView messageView;
        View unreadIndicatorView;

        /**
         * The view lookups run once per inflated row instead of on every getView.
         */
        ViewHolderItem(View view)
        {
            titleView = view.findViewById(R.id.notification_title);
            dateView = view.findViewById(R.id.notification_date);
            messageView = view.findViewById(R.id.notification_message);
            unreadIndicatorView = view.findViewById(R.id.unread_indicator);
        }
    }
}
