/*
 * Shows three level buttons above an intro video player, and fetches the intro video from the
 * network when the view is created. loadData checks connectivity and calls DailyService.intro with
 * the session auth key on an IO coroutine. It parses the raw body with Gson into
 * IntroVideoResponse, then switches to the main thread to load the HLS link at the position read
 * via PlayerVideo. onPause and onStop read the player's position, store it under videoId and stop
 * the player; onResume reloads from videoUrl and currentPosition. A level click restyles the
 * buttons and starts VideoLibraryDailyActivity with the level string.
 */
package com.norsavio.online.fragments

import android.widget.Toast
import com.airbnb.paris.extensions.style
import com.norsavio.online.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.awaitResponse

/**
 * These strings are sent as the LEVEL_SELECTED extra. BASIC_VALUE is also the fallback when the
 * clicked view matches none of the three button ids.
 */
const val BASIC_VALUE = "Basic"
const val INTERMEDIATE_VALUE = "Intermediate"
const val ADVANCED_VALUE = "Advanced"

class VideoLibraryLevelFragment : com.norsavio.online.base.BaseFragment() {

    /**
     * It stays empty until an intro response with an HLS link arrives, and onResume checks for
     * that before reloading the player.
     */
    var videoUrl = ""
    var videoId = ""
    /**
     * This is the last known playback position, set from PlayerVideo after a fetch and from the
     * player on pause or stop.
     */
    var currentPosition: Long = 0
    /**
     * loadData captures the context here so the coroutine's toast calls can check it for null.
     */
    private var _context: android.content.Context? = null


    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * This is the inflated root view. setNetworkView looks views up through it null-safely, while
     * the other methods use requireView().
     */
    var selectedView: android.view.View? = null

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View? {
        // All three level buttons start in the transparent dark style. A click later gives only
        // the chosen one the primary style.
        selectedView = inflater.inflate(R.layout.fragment_video_library_level, container, false)
        selectedView?.findViewById<android.widget.Button>(R.id.button_advanced)?.setOnClickListener { levelSelectedClick(it) }
        selectedView?.findViewById<android.widget.Button>(R.id.button_intermediate)?.setOnClickListener { levelSelectedClick(it) }
        selectedView?.findViewById<android.widget.Button>(R.id.button_basic)?.setOnClickListener { levelSelectedClick(it) }
        selectedView?.findViewById<android.widget.Button>(R.id.button_basic)?.style(R.style.AppTheme_TransparentDarkButton)
        selectedView?.findViewById<android.widget.Button>(R.id.button_intermediate)?.style(R.style.AppTheme_TransparentDarkButton)
        selectedView?.findViewById<android.widget.Button>(R.id.button_advanced)?.style(R.style.AppTheme_TransparentDarkButton)
        // The retry button runs the same network check and fetch as the first load.
        selectedView?.findViewById<android.widget.Button>(R.id.reloadErrorButton)?.setOnClickListener { loadData() }
        // selectedView is assigned above, so the error-state toggling inside loadData can already
        // find the buttons.
        loadData()
        return selectedView
    }

    /**
     * Passing true shows the error state: the buttons and player become INVISIBLE and
     * error_container becomes VISIBLE. Passing false does the reverse. INVISIBLE keeps each view's
     * layout space, so nothing shifts between the two states.
     */
    internal fun setNetworkView(showView: Boolean) {
        if (showView) {
            selectedView?.findViewById<android.widget.Button>(R.id.button_basic)?.visibility = android.view.View.INVISIBLE
            selectedView?.findViewById<android.widget.Button>(R.id.button_intermediate)?.visibility = android.view.View.INVISIBLE
            selectedView?.findViewById<android.widget.Button>(R.id.button_advanced)?.visibility = android.view.View.INVISIBLE
            selectedView?.findViewById<com.norsavio.online.ui.player.WUPVideoPlayer>(R.id.player)?.visibility = android.view.View.INVISIBLE
            selectedView?.findViewById<android.view.View>(R.id.error_container)?.visibility = android.view.View.VISIBLE
        } else {
            selectedView?.findViewById<android.widget.Button>(R.id.button_basic)?.visibility = android.view.View.VISIBLE
            selectedView?.findViewById<android.widget.Button>(R.id.button_intermediate)?.visibility = android.view.View.VISIBLE
            selectedView?.findViewById<android.widget.Button>(R.id.button_advanced)?.visibility = android.view.View.VISIBLE
            selectedView?.findViewById<com.norsavio.online.ui.player.WUPVideoPlayer>(R.id.player)?.visibility = android.view.View.VISIBLE
            selectedView?.findViewById<android.view.View>(R.id.error_container)?.visibility = android.view.View.INVISIBLE
        }
    }

    private fun loadData() {
        _context = context
        // With no network the error view is shown at once and no request is made.
        if(!com.norsavio.online.util.RestUtil.isNetworkAvailable()){
            setNetworkView(true)
        }else{
            setNetworkView(false)

            val retrofit = com.norsavio.online.util.RestUtil.getRetrofit(context)
            val service = retrofit.create(com.norsavio.online.rest.DailyService::class.java)
            // The request runs on the IO dispatcher, and every UI change is wrapped in
            // withContext(Main).
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                try {
                    val response = service.intro(com.norsavio.online.util.SessionUtil.getAuthKey()).awaitResponse()
                    withContext(kotlinx.coroutines.Dispatchers.Main) {
                        if (response.isSuccessful) {
                            val body = response.body()
                            // The body is read as a raw string and parsed by Gson rather than by a
                            // Retrofit converter. A null body gives a null string, for which Gson
                            // returns null, and the check below skips it.
                            val responseString = body?.string()
                            val introResponse = com.google.gson.Gson().fromJson(responseString, com.norsavio.online.rest.vo.IntroVideoResponse::class.java)
                            // Playback starts only when an HLS object is present. Otherwise the
                            // view stays in its non-error state with no video loaded.
                            if (introResponse != null && introResponse.data?.intro?.hls != null) {
                                if (introResponse != null && introResponse.data?.intro != null) {
                                    // The integer vimeo_id becomes the string key under which the
                                    // playback position is read and stored.
                                    videoId = introResponse.data!!.intro!!.vimeo_id.toString()
                                }
                                if(videoId != null)
                                currentPosition =  com.norsavio.online.models.PlayerVideo.getPositionById(realm, videoId);
                                // If link is null, this throws inside the try and ends in the
                                // Throwable branch, which shows a toast and the error view.
                                videoUrl = introResponse.data!!.intro!!.hls!!.link!!
                                loadVideo(videoUrl, currentPosition)
                            }
                        } else {
                            // A non-2xx reply shows its status code, for example "Error: 404", and
                            // then the error state.
                            if (_context != null) Toast.makeText(_context, "Error: " + response.code(), Toast.LENGTH_LONG).show()
                            setNetworkView(true)
                        }
                    }
                } catch (e: HttpException) {
                    withContext(kotlinx.coroutines.Dispatchers.Main) {
                        if (_context != null) Toast.makeText(_context, "HttpException " + e.message, Toast.LENGTH_LONG).show();
                        setNetworkView(true)
                    }
                } catch (t: Throwable) {
                    withContext(kotlinx.coroutines.Dispatchers.Main) {
                        if (_context != null) Toast.makeText(_context, "Throwable " + t.message, Toast.LENGTH_LONG).show();
                        setNetworkView(true)
                    }
                }
            }
        }
    }

    private fun levelSelectedClick(v: android.view.View) {
        // The basic branch never reassigns this, so a click on the basic button sends BASIC_VALUE.
        var levelSelected = BASIC_VALUE
        when (v.id) {
            R.id.button_basic -> {
                // The restyle runs only on API 23 and above. On older devices the level is still
                // chosen and the activity still starts.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requireView().findViewById<android.widget.Button>(R.id.button_basic).style(R.style.AppTheme_PrimaryButton)
                    requireView().findViewById<android.widget.Button>(R.id.button_intermediate).style(R.style.AppTheme_TransparentDarkButton)
                    requireView().findViewById<android.widget.Button>(R.id.button_advanced).style(R.style.AppTheme_TransparentDarkButton)
                }
            }
            R.id.button_intermediate -> {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requireView().findViewById<android.widget.Button>(R.id.button_basic).style(R.style.AppTheme_TransparentDarkButton)
                    requireView().findViewById<android.widget.Button>(R.id.button_intermediate).style(R.style.AppTheme_PrimaryButton)
                    requireView().findViewById<android.widget.Button>(R.id.button_advanced).style(R.style.AppTheme_TransparentDarkButton)
                }
                levelSelected = INTERMEDIATE_VALUE
            }
            R.id.button_advanced -> {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requireView().findViewById<android.widget.Button>(R.id.button_basic).style(R.style.AppTheme_TransparentDarkButton)
                    requireView().findViewById<android.widget.Button>(R.id.button_intermediate).style(R.style.AppTheme_TransparentDarkButton)
                    requireView().findViewById<android.widget.Button>(R.id.button_advanced).style(R.style.AppTheme_PrimaryButton)
                }
                levelSelected = ADVANCED_VALUE
            }
        }

        // The activity is started after every click, whichever branch ran.
        val intent = android.content.Intent(context, com.norsavio.online.VideoLibraryDailyActivity::class.java)
        intent.putExtra(LEVEL_SELECTED, levelSelected)
        startActivity(intent)
    }

    /**
     * This uses requireView(), so it must only be called while the fragment's view exists.
     */
    internal fun loadVideo(pVideoUrl: String?, pVideoPosition: Long) {
        val video = requireView().findViewById<com.norsavio.online.ui.player.WUPVideoPlayer>(R.id.player)
        video.load(pVideoUrl, false, pVideoPosition)
    }

    override fun onStop() {
        // The position is read before stop() is called, so the stored value is where playback was
        // at the moment the fragment stopped.
        if(requireView().findViewById<com.norsavio.online.ui.player.WUPVideoPlayer>(R.id.player) != null) {
            currentPosition = requireView().findViewById<com.norsavio.online.ui.player.WUPVideoPlayer>(R.id.player).currentPosition
            if(videoId!=null) com.norsavio.online.models.PlayerVideo.updatePositionById(realm,videoId,currentPosition);
            requireView().findViewById<com.norsavio.online.ui.player.WUPVideoPlayer>(R.id.player).stop()
        }
        super.onStop()
    }

    override fun onResume() {
        // This reloads only after a successful fetch. The player restarts at currentPosition,
        // which onPause saved just before.
        super.onResume()
        if (videoUrl.isNotEmpty()) {
            loadVideo(videoUrl,currentPosition)
        }
    }

    override fun onPause() {
        super.onPause()
        // This runs the same save-then-stop sequence as onStop, so the position is stored as soon
        // as the fragment leaves the foreground.
        if(requireView().findViewById<com.norsavio.online.ui.player.WUPVideoPlayer>(R.id.player) != null) {
            currentPosition = requireView().findViewById<com.norsavio.online.ui.player.WUPVideoPlayer>(R.id.player).currentPosition
            if (videoId != null) com.norsavio.online.models.PlayerVideo.updatePositionById(
                realm,
                videoId,
                currentPosition
            );
            requireView().findViewById<com.norsavio.online.ui.player.WUPVideoPlayer>(R.id.player)
                .stop()
        }
    }

    companion object {
        /**
         * This is the intent extra key that holds one of the three level strings.
         */
        const val LEVEL_SELECTED = "com.norsavio.online.LEVEL_SELECTED"

        @JvmStatic
        fun newInstance(): VideoLibraryLevelFragment {
            return VideoLibraryLevelFragment()
        }
    }

}
