/*
 * Holds one level entry with its slug and title.
 */
package com.norsavio.online.rest.vo

data class Levels(
    val slug: String,
    val title: String
)
