@file:JvmName("NetKt")

package com.gb.gmap.net

/**
 * const values are inlined into callers at compile time.
 */
const val isLocalServer = false
const val testServer = ""
