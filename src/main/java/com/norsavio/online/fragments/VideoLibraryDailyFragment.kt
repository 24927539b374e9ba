/*
 * Shows a two-column grid of daily videos for a level, fetched from the REST daily endpoint and
 * optionally narrowed by a start and end date. onCreate takes the level from the fragment
 * arguments. onCreateView builds the adapter and the grid, wires the buttons and starts the first
 * load. onActivityResult takes a new level and dates from the filter screen and reloads. loadData
 * runs the request on an IO coroutine, then switches to the main thread to fill the adapter, show
 * the empty text or show the error container. The level and date fields are shared state that the
 * reload button reads back.
 */
package com.norsavio.online.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.norsavio.online.R
import com.norsavio.online.VideoLibraryFilterActivity
import com.norsavio.online.adapters.VideoLibraryDailyRecyclerAdapter
import com.norsavio.online.rest.DailyService
import com.norsavio.online.rest.vo.DailyVideoResponse
import com.norsavio.online.util.RestUtil
import com.norsavio.online.util.SessionUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException
import retrofit2.awaitResponse

/**
 * Keys for the extras returned by the filter screen; the companion's private ARG_LEVEL_SELECTED
 * holds the same text, so both name the same extra.
 */
const val ARG_LEVEL_SELECTED = "ARG_LEVEL_SELECTED"
const val ARG_START_DATE = "ARG_START_DATE"
const val ARG_END_DATE = "ARG_END_DATE"
/**
 * Request code that onActivityResult matches before it accepts filter extras.
 */
const val ACTIVITY_FILTER_REQUEST_CODE = 2

class VideoLibraryDailyFragment : Fragment() {

    companion object {
        const val TAG = "VideoLibraryDaily"
        private const val ARG_LEVEL_SELECTED = "ARG_LEVEL_SELECTED"

        /**
         * A null level is stored as-is, and onCreate then keeps the default of "basic" because it
         * only overwrites the field when the string is non-null.
         */
        @JvmStatic
        fun newInstance(levelSelected: String?) =
                VideoLibraryDailyFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_LEVEL_SELECTED, levelSelected)
                    }
                }
    }

    /**
     * Root view inflated in onCreateView; every view lookup goes through it, so before inflation
     * those calls do nothing.
     */
    var selectedView :View? = null
    /**
     * Captured on each loadData call so the coroutine callbacks have a context for their toasts.
     */
    var _context:Context? = null
    var _videoLibraryDailyRecyclerAdapter: VideoLibraryDailyRecyclerAdapter? = null
    /**
     * Can become null after a filter result that lacks the level extra.
     */
    private var _levelSelected : String? = "basic"
    private var _startDate: String? = null
    private var _endDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString(ARG_LEVEL_SELECTED)?.let { levelSelected ->
                _levelSelected = levelSelected
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        selectedView = inflater.inflate(R.layout.fragment_video_library_daily, container, false)

        val glide = Glide.with(this)
        val mLayoutManager = GridLayoutManager(context, 2)
        _videoLibraryDailyRecyclerAdapter = VideoLibraryDailyRecyclerAdapter(glide)

        // Content cells take one of the two columns, while headers and any other type fill the
        // whole row. For example, a header followed by three content cells gives a full header
        // row, one row of two cells and a row holding the last cell alone.
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val cellType = _videoLibraryDailyRecyclerAdapter?.getItemViewType(position)
                return when(cellType) {
                    VideoLibraryDailyRecyclerAdapter.CellType.CONTENT.ordinal -> 1
                    VideoLibraryDailyRecyclerAdapter.CellType.HEADER.ordinal -> 2
                    else -> 2
                }
            }
        }

        this.selectedView?.findViewById<RecyclerView>(R.id.recycler_daily_videos)?.adapter = _videoLibraryDailyRecyclerAdapter
        this.selectedView?.findViewById<RecyclerView>(R.id.recycler_daily_videos)?.layoutManager = mLayoutManager
        this.selectedView?.findViewById<RecyclerView>(R.id.recycler_daily_videos)?.addItemDecoration(VerticalSpaceItemDecoration(24))

        // The first load passes no dates, so the endpoint is called with the level only.
        loadData(_levelSelected, null, null)

        this.selectedView?.findViewById<ImageButton>(R.id.chooseLevel)?.setOnClickListener {
            val intent = Intent(context, VideoLibraryFilterActivity::class.java)
            startActivityForResult(intent, ACTIVITY_FILTER_REQUEST_CODE)
        }

        this.selectedView?.findViewById<ImageButton>(R.id.closeButton)?.setOnClickListener {
            activity?.finish()
        }

        // Retries with the current level and dates, so a chosen date range is kept across retries.
        this.selectedView?.findViewById<Button>(R.id.reloadErrorButton)?.setOnClickListener {
            loadData(_levelSelected, _startDate, _endDate)
        }

        return selectedView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other results, such as a cancelled filter screen, leave the state as it is. An extra
        // that is missing turns into null and clears the earlier value.
        if (requestCode == ACTIVITY_FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            _levelSelected = data?.getStringExtra(ARG_LEVEL_SELECTED)
            _startDate = data?.getStringExtra(ARG_START_DATE)
            _endDate = data?.getStringExtra(ARG_END_DATE)
            loadData(_levelSelected, _startDate, _endDate)
        }
    }

    /**
     * true shows the error container and hides the list, and false does the reverse; INVISIBLE
     * keeps each view's layout space.
     */
    fun setNetworkView(showView: Boolean) {

        if(showView) {
            this.selectedView?.findViewById<View>(R.id.error_container)?.visibility = View.VISIBLE
            this.selectedView?.findViewById<RecyclerView>(R.id.recycler_daily_videos)?.visibility = View.INVISIBLE
        } else {
            this.selectedView?.findViewById<View>(R.id.error_container)?.visibility = View.INVISIBLE
            this.selectedView?.findViewById<RecyclerView>(R.id.recycler_daily_videos)?.visibility = View.VISIBLE
        }
    }

    private fun loadData(level:String?, first: String?, last: String?) {
        _context = context

        // When offline, only the error view is shown and no request is made.
        if(!RestUtil.isNetworkAvailable()) {
            setNetworkView(true)
            return
        }
        setNetworkView(false)

        val levelText = level

        this.selectedView?.findViewById<TextView>(R.id.sub_title)?.text = levelText

        //2 - Faz a chamada ao endpoint daily para trazer os vídeos de um determinado level
        val dailyService = RestUtil.getRetrofit(context).create(DailyService::class.java)

        // The request runs on the IO dispatcher, and every view update is moved back to Main with
        // withContext.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The two-argument call is used only when both dates are null or blank. If only
                // one is given, for example first "x" and last null, the four-argument call is
                // made with a null last.
                val response = if (first.isNullOrBlank() && last.isNullOrBlank()) {
                    dailyService.videos(SessionUtil.getAuthKey(), levelText).awaitResponse()
                } else {
                    dailyService.videos(SessionUtil.getAuthKey(), levelText, first, last).awaitResponse()
                }

                withContext(Dispatchers.Main) {
                    // The empty-text visibility stays INVISIBLE unless a successful response
                    // parses to an empty data list; error paths leave it hidden.
                    var textEmpty = View.INVISIBLE

                    if (response.isSuccessful) {
                            // With a null body, resp is null and Gson returns null, so the adapter
                            // keeps its previous list.
                            val resp = response.body()?.string()
                            val dailyResponse = Gson().fromJson(resp, DailyVideoResponse::class.java)

                            dailyResponse?.data?.let {
                                _videoLibraryDailyRecyclerAdapter?.setVideoList(it)
                                // The adapter is set again and then notified so the grid redraws
                                // with the new list.
                                this@VideoLibraryDailyFragment.selectedView?.findViewById<RecyclerView>(R.id.recycler_daily_videos)?.adapter = _videoLibraryDailyRecyclerAdapter
                                this@VideoLibraryDailyFragment.selectedView?.findViewById<RecyclerView>(R.id.recycler_daily_videos)?.adapter?.notifyDataSetChanged()

                                if(it.isEmpty())
                                    textEmpty = View.VISIBLE
                            }
                        } else {
                            // A non-2xx status shows its code in a toast and switches to the error
                            // container, from which the reload button retries.
                            _context?.let { ctx ->
                                Toast.makeText(ctx, "Error: ${response.code()}", Toast.LENGTH_LONG).show()
                            }
                            setNetworkView(true)                            
                        }

                    this@VideoLibraryDailyFragment.selectedView?.findViewById<TextView>(R.id.text_vazio)?.visibility = textEmpty
                } 

            } catch (e: HttpException) {
                withContext(Dispatchers.Main) {
                    _context?.let { ctx ->
                        Toast.makeText(ctx, "HttpException ${e.message}", Toast.LENGTH_LONG).show()
                    }
                    setNetworkView(true)                            
                }
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                    _context?.let { ctx ->
                        Toast.makeText(ctx, "Throwable ${e.message}", Toast.LENGTH_LONG).show()
                    }
                    setNetworkView(true)                            
                }
            }
        }


    }
}
