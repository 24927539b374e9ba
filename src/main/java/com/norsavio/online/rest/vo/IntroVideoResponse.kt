/*
 * Gson maps the whole intro endpoint reply into this class.
 */
package com.norsavio.online.rest.vo

data class IntroVideoResponse(
    val success: Boolean,
    val data: Data
)
