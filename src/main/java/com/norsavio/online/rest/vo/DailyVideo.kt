/*
 * Holds one daily video entry with its HLS stream, as parsed from JSON.
 */
package com.norsavio.online.rest.vo

data class DailyVideo(
    val vimeo_id: Int,
    val title: String,
    val date: String,
    val thumb: String,
    val hls: Hls
) {
    /**
     * Slices year, month and day from fixed positions and returns them as day/month/year. Input
     * shorter than ten characters gives an empty string.
     */
    fun dateFormated(): String {
        if(date.isNotEmpty() && date.length >= 10){
            val year = date.substring(0,4)
            val month = date.substring(5,7)
            val day = date.substring(8,10)
            return "$day/$month/$year"
        }else{
            return ""
        }
    }
}
