package com.norsavio.online

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norsavio.online.fragments.VideoLibraryDailyFragment

class VideoLibraryDailyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_library_daily)
        // The extra may be missing, so levelSelected can be null here and is passed on to the
        // fragment as is.
        val levelSelected = intent.getStringExtra("com.norsavio.online.LEVEL_SELECTED")
        val fragment = VideoLibraryDailyFragment.newInstance(levelSelected)

        val fragmentManager = supportFragmentManager

        val fragmentTransaction = fragmentManager.beginTransaction()
        // The fragment is added on the first onCreate only; after a configuration change the
        // restored state brings back the one added then.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.container, fragment)
            fragmentTransaction.commit()
        }
    }
}
