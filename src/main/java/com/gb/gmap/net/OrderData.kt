/*
 * Order parameters in a create-order reply; `package` is escaped as a Kotlin keyword.
 */
package com.gb.gmap.net

data class OrderData(
        val wxappid: String,
        val noncestr: String,
        val timestamp: String,
        val sign: String,
        val partnerid: String,
        val prepayid: String,
        val `package`: String
)
