package com.norsavio.online.fragments

const val ARG_LEVEL_SELECTED = "ARG_LEVEL_SELECTED"
const val ARG_START_DATE = "ARG_START_DATE"
const val ARG_END_DATE = "ARG_END_DATE"
/**
 * Request code for the activity filter screen; a result is matched to it only while no other
 * request in the same host uses 2.
 */
const val ACTIVITY_FILTER_REQUEST_CODE = 2
