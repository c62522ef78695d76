/*
 * Holds one banner entry: an integer id, a title and two URL strings.
 */
package com.sensetime.heze.home.model

data class Banner(val banner_id: Int, val banner_title: String, val banner_url: String, val banner_info_url: String)
