/*
 * Types text into a fresh SearchFriendsActivity and presses search, checking that a found uid
 * opens that user's profile, an unknown uid shows a toast, and malformed input is rejected before
 * any request. Each search() builds a new activity, and ShadowToast counts toasts from all of them
 * within a test.
 */
package com.telbenex.main.search

import android.widget.EditText
import android.widget.TextView
import com.mijian.main.R
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.search.activities.SearchFriendsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.Host

@RunWith(RobolectricTestRunner::class)
class SearchFriendsActivityTest {
    private val server = Host.startServer()
    private val application = shadowOf(RuntimeEnvironment.getApplication())

    @After
    fun stop() = server.stop()

    private fun search(input: String) {
        val activity = Robolectric.buildActivity(SearchFriendsActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.input).setText(input)
        activity.findViewById<TextView>(R.id.search_btn).performClick()
    }

    @Test
    fun searchOpensFoundUsersProfile() {
        Host.signIn(server)
        // Surrounding spaces are trimmed: " 1004 " opens the profile with uid "1004".
        search(" 1004 ")
        Host.waitFor { application.peekNextStartedActivity() != null }
        assertEquals("1004", Host.started(UserProfileActivity::class.java).getStringExtra("uid"))

        search("9999")
        // Exactly one toast, from the failed lookup of 9999.
        Host.waitFor { ShadowToast.shownToastCount() == 1 }
        assertEquals("抱歉，您搜索的朋友不存在或者已经注销！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun inputCheck_nonDigitsToast_blankNothing() {
        // Blank input is ignored silently; this test never signs in, so both checks must happen
        // before any request.
        search("   ")
        assertEquals(0, ShadowToast.shownToastCount())

        search("12a")
        assertEquals("请输入正确的用户id！", ShadowToast.getTextOfLatestToast())
    }
}
