/*
 * Holds the success flag and the list of daily videos.
 */
package com.norsavio.online.rest.vo

data class DailyVideoResponse(
    val success: Boolean,
    val data: List<DailyVideo>
)
