/*
 * A horizontal, vertically centred row with one TextView. Its text starts from the layout's
 * android:text, and setTabName can change it.
 */
package com.telbenex.main.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of the profile page showing its name; the initial name is the android:text attribute.
 */
class ProfileTabView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val nameView = TextView(context)

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(nameView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))

        // Reads only android:text from the attributes; with attrs null, getText gives null and the
        // row starts empty.
        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        nameView.text = typedArray.getText(0)
        // The TypedArray is a shared resource and must be recycled after use.
        typedArray.recycle()
    }

    fun setTabName(name: String) {
        nameView.text = name
    }
}
