/*
 * Shows class dates as tiles with the month name, the two-digit day and the class activity text,
 * and keeps one tile highlighted. The shared state is selectedPos: onBindViewHolder reads it to
 * choose the selected state and the text colours, and each holder's click listener rewrites it.
 * After a click the listener asks for the old and new rows to be rebound, then posts a
 * RecyclerViewItemChange carrying the new position on the default EventBus, so other components
 * learn of the choice.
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
import com.norsavio.online.models.ClassDate;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class ClassDateRecyclerViewAdapter extends RecyclerView.Adapter<ClassDateRecyclerViewAdapter.CustomViewHolder> {
    private List<ClassDate> list;

    private Context mContext;
    /**
     * Both formatters are switched to UTC in the constructor, so a date is shown by its UTC
     * calendar day. For example, an instant at 23:30 UTC on the last day of a month shows that day
     * and month whatever the device time zone is.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd", Locale.US);
    private SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM", Locale.US);

    /**
     * Starts at 0, so the first tile is drawn as selected before any click.
     */
    private int selectedPos = 0;

    public ClassDateRecyclerViewAdapter(Context context, List<ClassDate> classes) {
        this.list = classes;
        this.mContext = context;

        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        monthFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The view is inflated without a parent, then given a minimum width of 100 dp converted to
        // pixels with the screen density; at density 2.0 that is 200 px.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_class_date, null);
        view.setMinimumWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics()));
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {


        // Month, day and activity text are rewritten on every bind because holders are recycled
        // across positions.
        ClassDate classDate = list.get(position);

        holder.monthView.setText(monthFormatter.format(classDate.getDate()));
        holder.dateView.setText(dateFormatter.format(classDate.getDate()));
        holder.weekDayView.setText(classDate.getActivity());


        // The selected state and the colours are set in both branches, so a recycled holder never
        // keeps the highlight of the position it showed before.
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
        // A null list counts as empty instead of failing.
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
                    // The old position is refreshed before selectedPos changes, so its row rebinds
                    // with unselected colours; the new one is refreshed afterwards, so it binds as
                    // selected. getLayoutPosition gives the position as it is currently laid out.
                    notifyItemChanged(selectedPos);
                    selectedPos = getLayoutPosition();
                    notifyItemChanged(selectedPos);

                    // The post happens on every click, including a click on the tile that is
                    // already selected.
                    EventBus.getDefault().post(new RecyclerViewItemChange(selectedPos));
                }
            });
        }
    }


}
