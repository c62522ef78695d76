/*
 * A settings row that inflates its own layout into itself when built and is filled afterwards by
 * bindItem. Each bindItem call sets all four child views again, so one row can be rebound with new
 * values.
 */
package com.sensetime.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sensetime.heze.R

/**
 * A settings row: left icon, title, description and right icon; an icon of 0 is left empty.
 */
class SettingItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this)
    }

    /**
     * The child views are looked up on every call rather than kept in fields. titleRes must be a
     * string resource id, while description is set as plain text and may be null.
     */
    fun bindItem(leftIcon: Int, titleRes: Int, description: String?, rightIcon: Int) {
        findViewById<ImageView>(R.id.item_left_icon).setImageResource(leftIcon)
        findViewById<TextView>(R.id.item_title_view).setText(titleRes)
        findViewById<TextView>(R.id.item_description_view).text = description
        findViewById<ImageView>(R.id.item_right_icon).setImageResource(rightIcon)
    }
}
