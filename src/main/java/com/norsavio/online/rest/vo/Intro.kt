/*
 * Holds the intro video: its id, thumbnail and HLS stream.
 */
package com.norsavio.online.rest.vo

data class Intro(
    val vimeo_id: Int,
    val thumb: String,
    val hls: Hls
)
