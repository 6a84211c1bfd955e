/*
 * A compound view that inflates a name and value label pair and fills both from XML attributes
 * when it is built. setTabValue later changes only the displayed value text.
 */
package com.telbenex.main.profile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.mijian.main.R

class ProfileUserInfoTabVIew @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var mTabName: String? = null
    var mTabValue: String? = null

    init {
        initView(context, attrs)
    }

    fun initView(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.view_profile_user_info_tab, this)
        // Attributes are read by index 0 and 1, so the declare-styleable order decides which is
        // the name and which is the value; a missing attribute gives null and an empty label.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProfileUserInfoTabVIew)
        mTabName = typedArray.getString(0)
        mTabValue = typedArray.getString(1)
        typedArray.recycle()

        findViewById<TextView>(R.id.tab_name).text = mTabName
        findViewById<TextView>(R.id.tab_value).text = mTabValue
    }

    /**
     * mTabValue is not updated here, so it keeps the value from XML while the label shows the new
     * text.
     */
    fun setTabValue(tabValue: String?) {
        findViewById<TextView>(R.id.tab_value).text = tabValue
    }
}
