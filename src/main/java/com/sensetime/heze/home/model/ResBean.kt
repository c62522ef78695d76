/*
 * Pairs an integer type with an optional URL, as listed in News.res.
 */
package com.sensetime.heze.home.model

data class ResBean(val type: Int, val url: String?)
