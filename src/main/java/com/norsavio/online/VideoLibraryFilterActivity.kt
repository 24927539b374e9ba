/*
 * Lets the user pick a level and an optional date range, then hands both back to the calling
 * activity as a result. Each level button goes through one handler that records the choice as a
 * string and, on API 23 and up, highlights the pressed button. The apply button requires a level,
 * turns the calendar's range selection into start and end date strings, and finishes with
 * RESULT_OK and three string extras. The close button finishes without setting any result.
 */
package com.norsavio.online

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.paris.extensions.style
import kotlinx.android.synthetic.main.activity_video_library_filter.*

class VideoLibraryFilterActivity : AppCompatActivity() {

    // Stays empty until a level button is pressed; the apply handler refuses to finish while it is
    // still empty.
    private var _levelSelected = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_library_filter)
        // Range mode lets the user select a run of consecutive days; the apply handler only reads
        // the earliest and latest of them.
        calendarView.selectionMode = com.prolificinteractive.materialcalendarview.MaterialCalendarView.SELECTION_MODE_RANGE

        button_advanced.setOnClickListener {
            levelSelectedClick(it)
        }

        button_intermediate.setOnClickListener {
            levelSelectedClick(it)
        }
        button_basic.setOnClickListener {
            levelSelectedClick(it)
        }

        button_filter_apply.setOnClickListener {
            buttonFilterApplyClick()
        }

        closeButton.setOnClickListener {
            closeButtonClick()
        }

        // All three buttons start in the unselected style, so no level looks chosen until one is
        // tapped.
        button_basic.style(R.style.AppTheme_TransparentDarkButton)
        button_intermediate.style(R.style.AppTheme_TransparentDarkButton)
        button_advanced.style(R.style.AppTheme_TransparentDarkButton)
    }

    private fun closeButtonClick(){
        finish()
    }

    private fun buttonFilterApplyClick() {
        if(_levelSelected.isEmpty()){
            Toast.makeText(this, "Select a level", Toast.LENGTH_LONG).show()
            return
        }

        // Both dates stay empty strings when no day is selected, so the caller always receives the
        // date extras, possibly empty, rather than missing ones.
        var startDate = ""
        var endDate = ""

        if(calendarView.selectedDates.size > 0){
            val start = calendarView.selectedDates.minByOrNull { it.date }!!
            // The earliest and latest selected dates bound the range (the calendar keeps them in
            // the order picked), so a single selected day gives the same start and end date.
            val end = calendarView.selectedDates.maxByOrNull { it.date }!!

            // CalendarDay's month is 0-based; month and day are zero-padded, so year 2024, month 2
            // (March), day 7 gives "2024-03-07".
            startDate = "${start.year}-${"%02d".format(start.month + 1)}-${"%02d".format(start.day)}"
            endDate = "${end.year}-${"%02d".format(end.month + 1)}-${"%02d".format(end.day)}"
        }

        val intent = Intent()
        intent.putExtra("ARG_LEVEL_SELECTED", _levelSelected)
        intent.putExtra("ARG_START_DATE", startDate)
        intent.putExtra("ARG_END_DATE", endDate)

        // Only this path sets RESULT_OK; leaving through the close button keeps the default
        // canceled result, so the caller gets no extras.
        setResult(RESULT_OK, intent)

        finish()
    }

    private fun levelSelectedClick(v: View) {
        when(v.id) {
            R.id.button_basic -> {
                _levelSelected = "Basic"
                // The level is recorded on every API level, but the highlight restyling only runs
                // on API 23 (M) and above, so older devices show no visual change when a level is
                // picked.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    button_basic.style(R.style.AppTheme_PrimaryButton)
                    button_intermediate.style(R.style.AppTheme_TransparentDarkButton)
                    button_advanced.style(R.style.AppTheme_TransparentDarkButton)
                }
            }
            R.id.button_intermediate ->  {
                _levelSelected = "Intermediate"
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    button_basic.style(R.style.AppTheme_TransparentDarkButton)
                    button_intermediate.style(R.style.AppTheme_PrimaryButton)
                    button_advanced.style(R.style.AppTheme_TransparentDarkButton)
                }
            }
            R.id.button_advanced -> {
                _levelSelected = "Advanced"
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    button_basic.style(R.style.AppTheme_TransparentDarkButton)
                    button_intermediate.style(R.style.AppTheme_TransparentDarkButton)
                    button_advanced.style(R.style.AppTheme_PrimaryButton)
                }
            }
            else -> _levelSelected = "Basic"
        }
    }
}
