/*
 * Holds one news item: id, title, Long time, description, URL and optional resources.
 */
package com.sensetime.heze.home.model

data class News(val info_id: Long, val info_title: String, val info_time: Long, val info_desc: String, val info_url: String, val res: List<ResBean>?)
