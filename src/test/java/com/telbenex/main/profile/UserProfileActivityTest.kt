/*
 * Opens UserProfileActivity with or without a "uid" extra against the local server and checks
 * which profile fragment ends up in R.id.fragment. open() signs in first so requests carry a
 * token, shown() reads the fragment currently in the container, and tab() reads the value text
 * inside one info tab. A male user gets MaleProfileFragment with video chat hidden, a female user
 * FemaleProfileFragment with it visible, and a ProfileRefreshEvent posted on the default EventBus
 * replaces the shown fragment.
 */
package com.telbenex.main.profile

import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.mijian.main.R
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.profile.services.ProfileService
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.AccountManager
import unnamed.ApiClient
import unnamed.FemaleProfileFragment
import unnamed.Host
import unnamed.MaleProfileFragment
import unnamed.ProfileRefreshEvent

@RunWith(RobolectricTestRunner::class)
class UserProfileActivityTest {
    private val server = Host.startServer()

    @After
    fun stop() = server.stop()

    private fun open(uid: String?): UserProfileActivity {
        Host.signIn(server)
        val intent = Intent()
        // With a null uid the extra is left out entirely rather than set to an empty string.
        if (uid != null) intent.putExtra("uid", uid)
        return Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
    }

    private fun UserProfileActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment)

    private fun Fragment.tab(id: Int) = view!!.findViewById<View>(id).findViewById<TextView>(R.id.tab_value).text.toString()

    @Test
    fun profileShowsUserByGenderAndRefreshesOnEvent() {
        val activity = open("1001")
        Host.waitFor { activity.shown() != null }
        val male = activity.shown()!!
        assertTrue(male is MaleProfileFragment)
        assertEquals("阿杰", male.view!!.findViewById<TextView>(R.id.name).text.toString())
        assertEquals(listOf("1001", "28", "狮子座"), listOf(male.tab(R.id.tab_id), male.tab(R.id.tab_age), male.tab(R.id.tab_constellation)))
        assertEquals("年龄", male.view!!.findViewById<View>(R.id.tab_age).findViewById<TextView>(R.id.tab_name).text.toString())
        assertEquals(View.GONE, male.view!!.findViewById<View>(R.id.video_chat).visibility)

        EventBus.getDefault().post(ProfileRefreshEvent())
        // Identity comparison: the refresh must put in a new fragment instance, not merely update
        // the old one.
        Host.waitFor { activity.shown() !== male }
        activity.finish()

        val female = open("1004").let { a -> Host.waitFor { a.shown() != null }; a.shown()!! }
        assertTrue(female is FemaleProfileFragment)
        assertEquals(View.VISIBLE, female.view!!.findViewById<View>(R.id.video_chat).visibility)

        // Calls ProfileService through ApiClient's Retrofit instance with the saved token,
        // blocking on the first emission, to confirm the server's data for uid 1004.
        val profile = ApiClient.retrofit().create(ProfileService::class.java)
                .getUserProfile(mapOf("token" to AccountManager.getToken(), "ruid" to "1004")).toBlocking().first()
        assertEquals("小雨", profile.data!!.name)
    }

    @Test
    fun profileWithoutUidOrUnknownUserShowsNothing() {
        val withoutUid = open(null)
        val unknown = open("9999")
        // Nothing is expected to appear, so there is no condition to wait for; settling gives any
        // answer time to arrive before both containers are checked to be empty.
        Host.settle()
        assertNull(withoutUid.shown())
        assertNull(unknown.shown())
    }
}
