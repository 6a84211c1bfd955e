package com.telbenex.main.search

import android.widget.EditText
import android.widget.TextView
import com.mijian.main.R
import com.telbenex.main.search.activities.SearchFriendsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchFriendsActivityTest {

    private fun search(input: String) {
        val activity = Robolectric.buildActivity(SearchFriendsActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.input).setText(input)
        activity.findViewById<TextView>(R.id.search_btn).performClick()
    }

    @Test
    fun inputCheck_nonDigitsToast_blankNothing() {
        search("   ")
        assertEquals(0, ShadowToast.shownToastCount())

        search("12a")
        assertEquals("请输入正确的用户id！", ShadowToast.getTextOfLatestToast())
    }
}
