/*
 * Binds one DailyVideo to a content row, the layout the adapter uses for every position after 0.
 * It sets the title and formatted date, then loads the thumbnail through the shared Glide
 * RequestManager at the image view's measured size. It also sets a click handler that either
 * toasts when there is no network or opens VideoLibraryShowActivity with the video's title, HLS
 * link and id.
 */
package com.norsavio.online.adapters

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.norsavio.online.R
import com.norsavio.online.VideoLibraryShowActivity
import com.norsavio.online.rest.vo.DailyVideo
import com.norsavio.online.util.RestUtil
import com.norsavio.online.util.isAvailable
import kotlinx.android.synthetic.main.video_library_recyclerview_item.view.*

class VideoLibraryDailyRecyclerItemViewHolder(
    itemView: View, private val _glide: RequestManager) : RecyclerView.ViewHolder(itemView){

    // Runs on every bind. It sets a new click listener each time, so a recycled row always opens
    // the video it currently shows.
    fun bindView(video: DailyVideo){
        //we should check that this view's context is still available
        if (!itemView.context.isAvailable()) return
        itemView.textDailyTitle.text = video.title
        itemView.textReleaseDate.text = video.dateFormated()

        // The post defers the measurement until after layout; before that, measuredWidth and
        // measuredHeight are 0.
        itemView.imageDailyVideo.post {
            val width = itemView.imageDailyVideo.measuredWidth
            val height = itemView.imageDailyVideo.measuredHeight
            // With a positive size, Glide decodes the image at exactly the view's pixel
            // dimensions, for example 320 by 180.
            if (width > 0 && height > 0){
                _glide
                    .load(video.thumb)
                    .override(width, height)
                    .placeholder(R.mipmap.ic_launcher_app)
                    .into(itemView.imageDailyVideo)
            } else {
                // This is the fallback for a zero size: it has no override and centers the image
                // inside the view.
                _glide
                    .load(video.thumb)
                    .centerInside()
                    .placeholder(R.mipmap.ic_launcher_app)
                    .into(itemView.imageDailyVideo)
            }
        }

        //button actions
        itemView.setOnClickListener{
            val context = itemView.context
            clickListener(context = context, video = video)
        }
    }
    private fun clickListener(context: Context, video: DailyVideo){

        //determine if we have any connectivity
        val isConnected = RestUtil.isNetworkAvailable()
        // isNetworkAvailable is checked on each click, not once at bind time.
        if (!isConnected) {
            Toast.makeText(context, context.getString(R.string.error_loading_data_title), Toast.LENGTH_SHORT).show()
        }
        else {
            val intent = Intent(context, VideoLibraryShowActivity::class.java)
            intent.putExtra("VIDEO_TITLE", video.title)
            intent.putExtra("VIDEO_URL", video.hls.link)
            // vimeo_id is converted with toString, so the extra is a String and not a number.
            intent.putExtra("VIDEO_ID", video.vimeo_id.toString())
            context.startActivity(intent)
        }

    }


}
