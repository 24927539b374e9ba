package com.norsavio.online.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavio.online.R;

import java.util.List;

/**
 * Shows a list of time strings with a single highlighted position that starts at 0. A tap rebinds
 * the previously and newly selected rows so only the new one draws in the selected colour, then
 * passes the new position and this adapter to the optional OnClickItemListener. Without a listener
 * set through setOnClickItemListener, taps only move the highlight. Binding sets colour and
 * selected state on every row so that recycled holders do not keep a stale highlight.
 */
public class TimeRecyclerViewAdapter
        extends RecyclerView.Adapter<TimeRecyclerViewAdapter.CustomViewHolder>
{
    /**
     * Shared by the click handler and onBindViewHolder; only a tap changes it.
     */
    private int selectedPos = 0;

    private Context mContext;
    private List<String> list;
    /**
     * Optional; it is checked for null before every call, so clicks work without one.
     */
    private OnClickItemListener mItemClickListener;

    public TimeRecyclerViewAdapter(Context context, List<String> list)
    {
        this.list = list;
        mContext = context;
    }

    class CustomViewHolder
            extends RecyclerView.ViewHolder
    {
        TextView timeView;

        CustomViewHolder(View view)
        {
            super(view);

            timeView = view.findViewById(R.id.frequency_time);

            // Attached once per holder; getLayoutPosition is read when tapped, so it reflects the
            // row's current position.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Notifying the old position before the new one makes both rows rebind:
                    // tapping row 2 while 0 is selected refreshes rows 0 and 2.
                    notifyItemChanged(selectedPos);
                    selectedPos = getLayoutPosition();
                    notifyItemChanged(selectedPos);

                    if (mItemClickListener != null)
                    {
                        // Called after the highlight is moved, so the listener sees the new
                        // position, and the adapter is passed so one listener can serve several
                        // lists.
                        mItemClickListener.onItemClick(selectedPos, TimeRecyclerViewAdapter.this);
                    }

                }
            });
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_time, null);

        // 100dp becomes 300px at density 3.0; the cast truncates any fraction.
        view.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics()));

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position)
    {
        String time = list.get(position);

        holder.timeView.setText(time);

        // Sets the view's selected state so a state-dependent background can show the highlight.
        holder.itemView.setSelected(selectedPos == position);

        // Both branches set the text colour because recycled holders keep the colour from their
        // previous bind.
        if (selectedPos == position)
        {
            holder.timeView.setTextColor(mContext.getResources()
                                                 .getColor(R.color.colorWhite));
        }
        else
        {
            holder.timeView.setTextColor(mContext.getResources()
                                                 .getColor(R.color.colorText));

        }
    }

    @Override
    public int getItemCount()
    {
        // A null list is treated as empty.
        return list != null ? list.size() : 0;
    }

    /**
     * Interface for callback
     */
    public interface OnClickItemListener
    {
        /**
         * onItemClick - action to perform when item of adapter
         *               is clicked.
         *
         * @param position - the position of the item we clicked
         * @param adapter - the adapter holding the item
         */
        void onItemClick(int position, RecyclerView.Adapter adapter);
    }

    /**
     * Sets the listener to use to pass click events
     *
     * @param listener the click listener
     */
    public void setOnClickItemListener(OnClickItemListener listener)
    {
        // Replaces any previous listener; passing null turns callbacks off.
        mItemClickListener = listener;
    }
}
