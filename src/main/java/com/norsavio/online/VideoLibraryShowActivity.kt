/*
 * Plays one video full screen and resumes it where it was last left off. onCreate reads the URL
 * and id extras, looks up the stored position for that id through the realm from BaseActivity, and
 * starts loading from there. onPause and onStop both save the player's position back under the id
 * and stop the player, and onResume reloads from the last captured position. The position is thus
 * kept both in currentPosition and in the store, keyed by videoId.
 */
package com.norsavio.online

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.norsavio.online.base.BaseActivity
import com.norsavio.online.models.PlayerVideo
import kotlinx.android.synthetic.main.activity_video_library_show.*

class VideoLibraryShowActivity : BaseActivity() {

    var videoUrl: String = ""
    var videoId: String = ""
    // Last known playback position; refreshed from the player on pause and stop, and used as the
    // start point on each load.
    var currentPosition: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_library_show)

        // Hide system UI
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        // Hide ToolBar
        supportActionBar?.hide()

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Set sizes
        val params: ViewGroup.LayoutParams = player.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        player.layoutParams = params

        // Player setup
        videoUrl = intent.getStringExtra(VIDEO_URL)
        videoId = intent.getStringExtra(VIDEO_ID)

        if(videoId != null) {
            currentPosition = PlayerVideo.getPositionById(realm, videoId)
        }

        player.load(videoUrl, true, currentPosition)
    }

    // Repeats the save done in onPause, storing whatever position the player reports at this
    // point.
    override fun onStop() {
        if(player != null){
            currentPosition = player.currentPosition
            if(videoId != null) {
                PlayerVideo.updatePositionById(realm, videoId, currentPosition)
            }
            player.stop()
        }

        super.onStop()
    }

    override fun onResume() {
        super.onResume()

        // Reload the video from the saved position
        if(videoUrl.isNotEmpty())
            // onResume also runs right after onCreate, so on first start the video is loaded a
            // second time from the same position.
            player.load(videoUrl, true, currentPosition)
    }

    override fun onPause() {
        super.onPause()

        if(player != null) {
            currentPosition = player.currentPosition

            if(videoId != null) {
                PlayerVideo.updatePositionById(realm, videoId, currentPosition)
            }

            player.stop()
        }
    }

    companion object {
        const val VIDEO_URL = "VIDEO_URL"
        const val VIDEO_TITLE = "VIDEO_TITLE"
        const val VIDEO_ID = "VIDEO_ID"
    }
}
