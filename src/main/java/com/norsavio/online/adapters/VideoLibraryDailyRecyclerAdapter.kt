package com.norsavio.online.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.norsavio.online.R
import com.norsavio.online.rest.vo.DailyVideo

class VideoLibraryDailyRecyclerAdapter(
    private val _glide: RequestManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * The constructor value is never read; view types are matched by ordinal, so reordering these
     * entries changes the ints RecyclerView sees.
     */
    enum class CellType(viewType: Int) {
        HEADER(0),
        FOOTER(1),
        CONTENT(2)
    }
    /**This adapter uses 2 cell types. A header and an item.
     * The header is at the top and the rest are stacked below it.
     * So getItemViewType() returns the type of the cell.
     * onCreateViewHolder() inflates the layout and creates a view holder for one of two types (header or item)
     * onBindViewHolder() binds the video data to the cell.
     * */

    private var listOfDailyVideo = emptyList<DailyVideo>()

    /**Uses the CellType enum to create a view holder for the passed in viewType*/
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val currentViewHolder : RecyclerView.ViewHolder
        if (viewType == CellType.HEADER.ordinal){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.video_library_recyclerview_header,parent,false)
            currentViewHolder = VideoLibraryDailyRecyclerHeaderViewHolder(itemView = view,_glide)
        } else if (viewType == CellType.CONTENT.ordinal){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.video_library_recyclerview_item,parent,false)
            currentViewHolder = VideoLibraryDailyRecyclerItemViewHolder(itemView = view,_glide)
        } else {
            // Any unknown view type, FOOTER included, falls back to the content layout, so every
            // holder created can take a DailyVideo.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.video_library_recyclerview_item,parent,false)
            currentViewHolder = VideoLibraryDailyRecyclerItemViewHolder(itemView = view,_glide)
        }

        return currentViewHolder
    }

    override fun getItemCount(): Int {
        // The header is one of the videos, not an added row, so the count equals the list size
        // with no offset.
        return listOfDailyVideo.size
    }

    /** Calls the correct viewholder type with their implemented bindView() method to set the content of the view*/
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only position 0 is HEADER, so the header shows the first video of the list rather than
        // extra data; an empty list gives no header.
        val viewType = getItemViewType(position)
        if (viewType == CellType.HEADER.ordinal){
            //if the position is 0 set the header view holder in the scrollingView
            (holder as VideoLibraryDailyRecyclerHeaderViewHolder).bindView(
                video = listOfDailyVideo[position]
            )
        } else if (viewType == CellType.CONTENT.ordinal){
            //otherwise set the rest of them as content view holders
            (holder as VideoLibraryDailyRecyclerItemViewHolder).bindView(
                video = listOfDailyVideo[position]
            )
        }
    }

    //This method tells the RecyclerView which CellType (view type) is at position.
    override fun getItemViewType(position: Int): Int {
        // Position 0 is always the header; every other position, including the last, is CONTENT,
        // so FOOTER is never returned.
        return if (position == 0) {
            CellType.HEADER.ordinal
        } else {
            CellType.CONTENT.ordinal
        }
    }

    /**Replaces data content of this adapter*/
    fun setVideoList(listOfVideos: List<DailyVideo>){
        // The list reference is kept as given, so changes the caller makes to it later show only
        // after another refresh.
        listOfDailyVideo = listOfVideos
        // A full refresh rebinds every visible row, header included, since no diff between old and
        // new lists is computed.
        notifyDataSetChanged()
    }

}
