package com.norsavio.online.fragments

/**
 * The level names as written, so matching against them is case-sensitive.
 */
const val BASIC_VALUE = "Basic"
const val INTERMEDIATE_VALUE = "Intermediate"
const val ADVANCED_VALUE = "Advanced"
