/*
 * Holds one HLS stream rendition; the intro flow reads only link.
 */
package com.norsavio.online.rest.vo

data class Hls(
    val quality: String,
    val type: String,
    val link: String,
    val created_time: String,
    val fps: Double,
    val size: Double,
    val md5: String,
    val link_secure: String
)
