/*
 * Shows plain dates as tiles with the month name, the two-digit day and the English weekday, and
 * highlights one selected tile. The only selection state is selectedPos: binding reads it to set
 * the selected state and colours, and a tile click moves it and rebinds the old and new rows. The
 * click then reports the new position, together with this adapter, to the listener registered
 * through setOnClickItemListener, if there is one.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateRecyclerViewAdapter extends RecyclerView.Adapter<DateRecyclerViewAdapter.CustomViewHolder> {
    private List<Date> list;

    private Context mContext;
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd", Locale.US);
    private SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM", Locale.US);
    /**
     * All three formatters use Locale.US and are switched to UTC in the constructor. A date stored
     * as midnight UTC on a Sunday therefore shows Sunday, even on a device west of UTC where local
     * time is still Saturday.
     */
    private SimpleDateFormat weekDayFormatter = new SimpleDateFormat("EEEE", Locale.US);

    /**
     * Starts at 0, so the first tile is highlighted before any click.
     */
    private int selectedPos = 0;

    /**
     * Optional; clicks still move the highlight when it is null.
     */
    private OnClickItemListener mItemClickListener;

    public DateRecyclerViewAdapter(Context context, List<Date> classes) {
        this.list = classes;
        this.mContext = context;

        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        monthFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        weekDayFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

    }

    /**
     * Replaces any earlier listener; passing null stops click reports.
     */
    public void setOnClickItemListener(OnClickItemListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_class_date, null);
        // The minimum width is 100 dp turned into pixels by the screen density, e.g. 300 px at
        // density 3.0.
        view.setMinimumWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics()));
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        // Every text is rewritten on bind because holders are reused for other positions.
        Date date = list.get(position);
        holder.monthView.setText(monthFormatter.format(date));
        holder.dateView.setText(dateFormatter.format(date));
        holder.weekDayView.setText(weekDayFormatter.format(date));

        // The selected state and the colours are both set in each branch, so a recycled tile drops
        // any highlight left from its earlier position.
        holder.itemView.setSelected(selectedPos == position);

        if(selectedPos == position) {
            holder.dateView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.weekDayView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.monthView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        } else {
            holder.dateView.setTextColor(mContext.getResources().getColor(R.color.colorText));
            holder.weekDayView.setTextColor(mContext.getResources().getColor(R.color.colorSilver));
            holder.monthView.setTextColor(mContext.getResources().getColor(R.color.colorSilver));
        }
    }



    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null != list ? list.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        TextView monthView;
        TextView weekDayView;

        CustomViewHolder(View view) {
            super(view);

            dateView = view.findViewById(R.id.frequency_date);
            monthView = view.findViewById(R.id.frequency_month);
            weekDayView = view.findViewById(R.id.frequency_weekday);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The previous position is refreshed before selectedPos changes, so it redraws
                    // as unselected; the new layout position is refreshed after, so it redraws as
                    // selected.
                    notifyItemChanged(selectedPos);
                    selectedPos = getLayoutPosition();
                    notifyItemChanged(selectedPos);

                    if (mItemClickListener != null) {
                        // The adapter itself is passed with the position, so a listener shared by
                        // several adapters can tell which one fired.
                        mItemClickListener.onItemClick(selectedPos, DateRecyclerViewAdapter.this);
                    }
                }
            });
        }
    }

    /**
     * position is the layout position of the tile that was just selected.
     */
    public interface OnClickItemListener {
        void onItemClick(int position, RecyclerView.Adapter adapter);
    }

}
