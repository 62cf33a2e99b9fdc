/*
 * Every field has a default, so a no-argument construction yields isSuccess false.
 */
package com.wellavia.getui

data class GeYanResult(
    val isSuccess:Boolean=false,
    val msg:String?=null,
    val code:Int=0,
    val gyuid:String?=null,
    val operator:String?=null,
    val pn:String?=null,
    val token:String?=null,
    val extras:String?=null
)
