/*
 * Holds the payload of the intro response: the intro video and the levels.
 */
package com.norsavio.online.rest.vo

data class Data(
    val intro: Intro,
    val levels: List<Levels>
)
