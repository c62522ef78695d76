package com.sensetime.heze.home.model

/**
 * @Name：Spot.kt
 */
data class Spot(val name:String,val code:Int,val audioUrl:String,  val description:String,val imgUrl:String,val res:Int)
