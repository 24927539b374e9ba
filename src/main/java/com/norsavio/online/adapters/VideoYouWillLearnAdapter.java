package com.norsavio.online.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsavio.online.R;

import java.util.List;

/**
 * <p>An adapter for a list of text items.</p>
 */
@SuppressWarnings("WeakerAccess")
public class VideoYouWillLearnAdapter extends BaseAdapter {

    /**
     * Must be non-null before getCount is called, since getCount does not check for null.
     */
    private List<String> dataList = null;

    private Activity mActivity;

    /**
     * <p>Constructs a new instance with the given set of items.</p>
     *
     * @param dataList the list of data
     */
    public VideoYouWillLearnAdapter(Activity mActivity, List<String> dataList) {
        this.dataList = dataList;
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int i) {
        // Indices beyond the end give null; e.g. with 3 items, getItem(3) returns null, which then
        // sets empty label text.
        if(dataList.size()-1 >= i)
            return dataList.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) { return i; }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // One layout for every row, so any recycled view can be reused for any position.
        return 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getDataRow(i, view, viewGroup);
    }

    /**
     * <p>Creates a view for the item at the given position.</p>
     *
     * @param viewGroup parent view group
     * @return item's view.
     */
    private View getDataRow(int position, View rowView, ViewGroup viewGroup) {
        String item = getItem(position);
        ViewHolderItem viewHolder;

        // A view without a holder tag is inflated again, so the cast below always succeeds.
        if (rowView == null || rowView.getTag() == null) {
            LayoutInflater mInflater = LayoutInflater.from(mActivity);
            rowView = mInflater.inflate(R.layout.list_item_video_youwilllearn, viewGroup, false);

            // configure view holder
            viewHolder = new VideoYouWillLearnAdapter.ViewHolderItem(rowView);

            rowView.setTag(viewHolder);
        }

        // holder exists fill it with the information you need.
        viewHolder = (VideoYouWillLearnAdapter.ViewHolderItem) rowView.getTag();

        viewHolder.labelView.setText(item);
        return rowView;
    }

    private static class ViewHolderItem {
        TextView numView;
        TextView labelView;

        /**
         * Only the label is looked up; numView stays null.
         */
        ViewHolderItem(View view) {
            labelView = view.findViewById(R.id.labelView);
        }
    }
}
