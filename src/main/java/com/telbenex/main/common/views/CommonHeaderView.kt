/*
 * A FrameLayout holding one TextView, which setTitle fills.
 */
package com.telbenex.main.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A header bar showing a centred title.
 */
class CommonHeaderView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val titleView = TextView(context)

    init {
        // WRAP_CONTENT with CENTER gravity keeps the text's box in the middle of the bar.
        addView(titleView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER))
    }

    fun setTitle(title: String) {
        titleView.text = title
    }
}
