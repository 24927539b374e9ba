/*
 * Shows a list of missed classes, each drawn as its day of month and full month name, both
 * formatted in UTC, plus the id of the class's activity. One selected position is shared between
 * the click handler and the bind code. A tap rebinds the old and new rows so that only the new one
 * is highlighted, then posts a RecyclerViewItemChange carrying the new position on the default
 * EventBus. Selection starts at 0, so the first row is highlighted before any tap.
 */
package com.norsavio.online.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavio.online.R;
import com.norsavio.online.events.RecyclerViewItemChange;
import com.norsavio.online.models.MissedClass;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class MissedClassRecyclerViewAdapter
        extends RecyclerView.Adapter<MissedClassRecyclerViewAdapter.CustomViewHolder>
{
    /**
     * Starts at 0, so row 0 draws as selected on first bind; in this code only a click changes it.
     */
    private int selectedPos = 0;
    private Context mContext;
    private List<MissedClass> list;
    /**
     * "dd" always yields two digits (day 5 becomes "05"), and Locale.US keeps the "MMMM" month
     * names in English; both formatters are reused for every bind.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "dd", Locale.US);
    private SimpleDateFormat monthFormatter = new SimpleDateFormat(
            "MMMM", Locale.US);

    public MissedClassRecyclerViewAdapter(Context context, List<MissedClass> list)
    {
        this.list = list;
        mContext = context;

        // Formatting in UTC shows the stored instant's UTC calendar day, so an instant at 23:30
        // UTC is not shown as the next day on a device set to a zone ahead of UTC.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        monthFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    class CustomViewHolder
            extends RecyclerView.ViewHolder
    {
        TextView dateView;
        TextView monthView;
        TextView weekDayView;

        CustomViewHolder(View view)
        {
            super(view);

            dateView = view.findViewById(R.id.frequency_date);
            monthView = view.findViewById(R.id.frequency_month);
            weekDayView = view.findViewById(R.id.frequency_weekday);

            // The listener is attached once per holder and reads getLayoutPosition at tap time, so
            // it gets the row's current position even after the holder is rebound to another item.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The old position is notified first so it rebinds with unselected colours;
                    // for example, with 0 selected and row 3 tapped, rows 0 and 3 are both
                    // rebound.
                    notifyItemChanged(selectedPos);
                    selectedPos = getLayoutPosition();
                    notifyItemChanged(selectedPos);

                    // Posted after selectedPos is updated, so subscribers receive the newly tapped
                    // position.
                    EventBus.getDefault()
                            .post(new RecyclerViewItemChange(selectedPos));
                }
            });
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_class_date, null);

        // Converts 100dp to pixels for the screen density (200px at density 2.0), and the int cast
        // drops any fraction.
        view.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics()));

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position)
    {
        MissedClass mc = list.get(position);

        holder.monthView.setText(monthFormatter.format(mc.getDate()));
        holder.dateView.setText(dateFormatter.format(mc.getDate()));
        holder.weekDayView.setText(mc.getActivity().getId());


        // Sets the view's selected state so a state-dependent background can reflect the
        // highlight.
        holder.itemView.setSelected(selectedPos == position);

        // Colours are set in both branches because a recycled holder keeps whatever colours its
        // last bind gave it.
        if (selectedPos == position)
        {
            holder.dateView.setTextColor(mContext.getResources()
                                                 .getColor(R.color.colorWhite));
            holder.weekDayView.setTextColor(mContext.getResources()
                                                    .getColor(R.color.colorWhite));
            holder.monthView.setTextColor(mContext.getResources()
                                                  .getColor(R.color.colorWhite));
        }
        else
        {
            holder.dateView.setTextColor(mContext.getResources()
                                                 .getColor(R.color.colorText));
            holder.weekDayView.setTextColor(mContext.getResources()
                                                    .getColor(R.color.colorSilver));
            holder.monthView.setTextColor(mContext.getResources()
                                                  .getColor(R.color.colorSilver));

        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero items, so the RecyclerView binds nothing.
        return list != null ? list.size() : 0;
    }
}
