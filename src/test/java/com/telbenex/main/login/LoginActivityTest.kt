/*
 * Checks WeChat sign-in from LoginActivity under Robolectric, against a server started for each
 * test. A good sign-in keeps the account and opens MainActivity exactly once. A failed token
 * request leaves the user on the sign-in screen. A stored account skips sign-in altogether.
 */
package com.telbenex.main.login

import android.view.View
import com.mijian.main.R
import com.mijian.main.wxapi.WXEntryActivity
import com.telbenex.main.login.activities.LoginActivity
import com.telbenex.main.main.activities.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AccountManager
import unnamed.Host
import unnamed.WechatAuthEvent

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = Host.startServer()
    private val application = shadowOf(RuntimeEnvironment.getApplication())

    @After
    fun stop() = server.stop()

    /**
     * Builds LoginActivity and taps the WeChat button once.
     */
    private fun clickSignIn(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.wechat_login).performClick()
        return activity
    }

    @Test
    fun wechatSignInKeepsAccountAndOpensMain() {
        // Taps the button a second time, so two sign-in requests go out, and launches the first
        // one.
        clickSignIn().findViewById<View>(R.id.wechat_login).performClick()
        assertTrue(Host.launchStarted() is WXEntryActivity)
        // the second tap's request, which WeChat leaves unanswered
        Host.started(WXEntryActivity::class.java)
        // At this point nothing is subscribed to WechatAuthEvent, even though the second request
        // is still unanswered.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(WechatAuthEvent::class.java))
        Host.waitFor { application.peekNextStartedActivity() != null }

        // After settling, no further activity starts, so MainActivity opens only once despite the
        // two taps.
        Host.started(MainActivity::class.java)
        Host.settle()
        assertNull(application.nextStartedActivity)
        assertTrue(AccountManager.isLoggedIn())
        assertEquals("小明", AccountManager.getNickname())
        assertTrue(AccountManager.getImAccount().isNotEmpty())
    }

    @Test
    fun failedTokenRequestStaysOnSignIn() {
        val activity = clickSignIn()
        // Stopping the server before WXEntryActivity runs makes the token request fail.
        server.stop()
        Host.launchStarted()
        Host.settle()

        assertNull(application.nextStartedActivity)
        assertFalse(AccountManager.isLoggedIn())
        assertFalse(activity.isFinishing)
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun keptAccountGoesStraightToMain() {
        Host.signIn(server)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With an account already stored, LoginActivity opens MainActivity and finishes itself.
        Host.started(MainActivity::class.java)
        assertTrue(activity.isFinishing)
    }
}
