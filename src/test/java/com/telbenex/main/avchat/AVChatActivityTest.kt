/*
 * Drives AVChatActivity through whole calls under Robolectric, against a server started for each
 * test and the AV SDK's call manager. Each test steers the call manager: the peer accepts, sends
 * controls or hangs up. Right after launch, the controller's tick and income timers are replaced
 * by timers that only record their tasks. Each test therefore advances a call itself, one second
 * of call time per run of the tick task. Private controller state is read and set by reflection on
 * VideoChatController's fields, and Host.waitFor waits for each asynchronous result before it is
 * checked.
 */
package com.telbenex.main.avchat

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.JsonObject
import com.mijian.main.R
import com.netease.nim.uikit.attachs.GiftAttachment
import com.netease.nim.uikit.attachs.IncomeAttachment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.telbenex.main.avchat.activities.AVChatActivity
import com.telbenex.main.common.dtos.Gift
import com.telbenex.main.main.activities.MainActivity
import com.telbenex.main.profile.activities.UserProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.CallLogger
import unnamed.ChargeFragment
import unnamed.Host
import unnamed.VideoChatController
import java.time.Duration
import java.util.Timer
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class AVChatActivityTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own server, stopped in
     * stop().
     */
    private val server = Host.startServer()
    private val av = AVChatManager.getInstance()
    /**
     * tick carries the call clock and the charges, and income carries the answerer's income
     * refresh.
     */
    private val tick = ManualTimer()
    private val income = ManualTimer()

    /** Stands in for the controller's timers, so a test runs its ticks. */
    class ManualTimer : Timer() {
        val tasks = ArrayList<Pair<TimerTask, Long>>()
        var cancelled = false
        // Records the task with its first delay and never runs it; the period is dropped, so only
        // the test decides when a tick happens.
        override fun schedule(task: TimerTask, delay: Long, period: Long) { tasks += task to delay }
        override fun schedule(task: TimerTask, delay: Long) { tasks += task to delay }
        // Notes the cancel so a test can check that ending the call stopped this timer, then
        // cancels the Timer itself.
        override fun cancel() { cancelled = true; super.cancel() }
    }

    @Before
    fun reset() = av.reset()

    @After
    fun stop() = server.stop()

    /**
     * Returns the named private field of VideoChatController, made accessible; callers pass
     * controller to get or set it.
     */
    private fun AVChatActivity.field(name: String) =
            VideoChatController::class.java.getDeclaredField(name).apply { isAccessible = true }

    /**
     * Balance in hundredths: 800 is shown as 8.00.
     */
    private fun AVChatActivity.balance() = field("balance").get(controller) as Float

    private fun AVChatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AVChatActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Runs the first recorded tick task count times. The controller must already have scheduled
     * its tick timer, or tasks[0] throws.
     */
    private fun AVChatActivity.ticks(count: Int) = repeat(count) { tick.tasks[0].first.run() }

    private fun launchCall(): AVChatActivity {
        val call = Host.launchStarted() as AVChatActivity
        // The timers are swapped right after launch, before any test lets the call connect, so the
        // tasks the tests run land in tick and income.
        call.field("tickTimer").set(call.controller, tick)
        call.field("incomeTimer").set(call.controller, income)
        return call
    }

    /** 1002 (800 in balance) calls 1004 from her profile; she accepts. */
    private fun caller(): AVChatActivity {
        // Signs in the caller, who holds 800. A tap on video_chat asks the server for a call, and
        // the answer starts AVChatActivity, which launchCall then creates.
        Host.signIn(server, "wxid_dawei")
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, Intent().putExtra("uid", "1004")).setup().get()
        Host.waitFor { profile.supportFragmentManager.findFragmentById(R.id.fragment)?.view != null }
        profile.findViewById<View>(R.id.video_chat).performClick()
        Host.waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val call = launchCall()
        // Until the peer answers, the notification shows the waiting text.
        assertEquals("正在等待对方接听…", call.text(R.id.notificationLayout))
        // The call goes to the IM account the server returned for uid 1004.
        Host.waitFor { av.currentCall?.account == "im_1004" }
        av.peerAccepts()
        // Once the call connects, renew and send_money appear.
        Host.waitFor { call.shown(R.id.renew) && call.shown(R.id.send_money) }
        return call
    }

    private fun message(from: String, attachment: MsgAttachment) = NIMClient.getService(MsgServiceObserve::class.java)
            .receive(listOf(IMMessage(from, "", attachment)))

    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()

    @Test
    fun callerPaysEachMinuteIsWarnedThenHungUpAndTheCallEnds() {
        val call = caller()
        assertSame(av.getRemoteRender("im_1004"), call.findViewById<ViewGroup>(R.id.large_size_preview).getChildAt(0))
        // The first tick charges a minute at once: 800 drops to 600 and the clock reads 00:01.
        call.ticks(1)
        Host.waitFor { call.balance() == 600f }
        assertEquals("00:01", call.text(R.id.time))

        // Tick 60 charges the second minute. The 400 left covers two minutes at 200, which raises
        // the low-balance warning.
        call.ticks(59)
        Host.waitFor { call.balance() == 400f }
        assertEquals("通话不足三分钟\n请及时续费", (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
        // Confirming the warning shows ChargeFragment in the fragment container, and its close
        // control hides the container again.
        confirm()
        assertTrue(call.shown(R.id.fragment))
        Host.waitFor { call.supportFragmentManager.findFragmentById(R.id.fragment) is ChargeFragment }
        call.findViewById<View>(R.id.close).performClick()
        assertEquals(View.GONE, call.findViewById<View>(R.id.fragment).visibility)

        // Tick 120 charges the third minute, leaving 200.
        call.ticks(60)
        Host.waitFor { call.balance() == 200f }
        // At tick 177 the call still runs, and tick 178 ends it.
        call.ticks(57)
        assertTrue(!call.isFinishing)
        // The observer count is taken just before the ending tick, so the check below isolates
        // what ending the call removes.
        val observers = NIMClient.getService(MsgServiceObserve::class.java).observerCount()
        call.ticks(1)
        assertTrue(call.isFinishing)
        // Ending for lack of balance shows the insufficient-balance toast, cancels both timers and
        // removes one message observer.
        Host.waitFor { ShadowToast.getTextOfLatestToast() == "余额不足" }
        assertTrue(tick.cancelled && income.cancelled)
        assertEquals(observers - 1, NIMClient.getService(MsgServiceObserve::class.java).observerCount())
        // The final charge is written to call.log, and uploadLogFile sends that file to the
        // server.
        assertTrue(CallLogger.getLogFile().readText().contains("end pay cost suc"))
        VideoChatController.uploadLogFile()
        Host.waitFor { server.uploadedFiles().contains("call.log") }
    }

    @Test
    fun callerSendsGiftsFromThePanel() {
        val call = caller()
        // The sender's own NIM profile supplies the gift's title and the name on its animation
        // tab.
        NIMClient.getService(UserService::class.java).putUserInfo(NimUserInfo("im_1002", "大伟", ""))
        call.findViewById<View>(R.id.send_money).performClick()
        // The panel loads its prices and shows the balance of 800 as 8.00.
        Host.waitFor { call.text(R.id.money_8) == "99.99元" && call.shown(R.id.gift_layout) && call.text(R.id.money) == "8.00元" }

        // money_2 costs 520 and is sent at once, with no confirmation, as one gift of 520 in the
        // peer's session.
        call.findViewById<View>(R.id.money_2).performClick()
        fun sent() = NIMClient.getService(MsgService::class.java).sentMessages
        Host.waitFor { sent().isNotEmpty() }
        val gift = sent().last().attachment as GiftAttachment
        assertEquals(listOf(1, 520), listOf(gift.number, gift.money))
        assertEquals("大伟", gift.title)
        assertEquals("im_1004", sent().last().sessionId)
        assertEquals("视频聊天中打赏了5.20元红包", sent().last().content)
        // A sent gift also plays locally, with one tab naming the sender.
        Host.waitFor { call.shown(R.id.animation_view) && call.findViewById<ViewGroup>(R.id.animation_tab_container).childCount == 1 }
        assertEquals("大伟", call.findViewById<View>(R.id.animation_tab_container).findViewById<TextView>(R.id.user_name).text.toString())

        // money_5 costs 1800 and asks for confirmation first. After spending 520, only 280 of the
        // 800 remains, so confirming is refused and nothing more is sent.
        call.findViewById<View>(R.id.money_5).performClick()
        assertEquals("本次消费18.00元确认支付", (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
        confirm()
        Host.waitFor { (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText == "账户余额不足，请充值~" }
        assertEquals(1, sent().size)

        // An index past the end of the gift list hides the price view: with five gifts at indices
        // 0 to 4, index 5 leaves money_6 gone.
        val bind = VideoChatController::class.java.getDeclaredMethod("bindGiftPrice", List::class.java, Int::class.java, TextView::class.java)
        bind.isAccessible = true
        val five = (1..5).map { Gift().apply { money = it * 100 } }
        bind.invoke(call.controller, five, 5, call.findViewById<TextView>(R.id.money_6))
        assertEquals(View.GONE, call.findViewById<View>(R.id.money_6).visibility)
    }

    @Test
    fun answererSeesIncomeAndGifts() {
        // The peer signs in with the caller's account and me with the default one. The peer's
        // token then places a call to me's uid on the server, which yields the cid the answer side
        // must pick up.
        val peer = Host.signIn(server, "wxid_dawei")
        val me = Host.signIn(server)
        val cid = Host.post(server.baseUrl() + "api/v1.0/chat/call",
                "{\"token\":\"${peer["token"].asString}\",\"ruid\":\"${me["uid"].asString}\"}")["data"].asJsonObject["cid"].asString
        // pay records a type-4 cost of amount from the peer to me against that cid.
        fun pay(amount: Int): JsonObject = Host.post(server.baseUrl() + "api/v1.0/chat/cost", "{\"token\":\"${peer["token"].asString}\"," +
                "\"amount\":\"$amount\",\"ruid\":\"${me["uid"].asString}\",\"r_cid\":\"$cid\",\"type\":\"4\"}")
        NIMClient.getService(UserService::class.java).putUserInfo(NimUserInfo("im_1002", "大伟", ""))

        // With MainActivity running, the incoming call from im_1002 starts AVChatActivity.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        av.receiveCall("im_1002")
        Host.waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == AVChatActivity::class.java.name }
        val call = launchCall()
        // The answer side picks up the same cid the server gave the caller.
        Host.waitFor { call.field("callCid").get(call.controller) == cid }
        // reject starts hidden and appears once the main looper is run 60 seconds ahead; this
        // delay does not use the recorded timers.
        assertTrue(call.shown(R.id.income) && call.shown(R.id.girl_gift) && !call.shown(R.id.reject))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(call.shown(R.id.reject))

        // An income message makes the screen fetch the income: 234 shows as 2.34.
        pay(234)
        message("im_1002", IncomeAttachment())
        Host.waitFor { call.text(R.id.income) == "收益 2.34元" }
        // After one tick, the income timer holds exactly one task with a 5000 ms delay. Running it
        // fetches again, so another 100 brings the total to 334, shown as 3.34.
        call.ticks(1)
        assertEquals(5000L, income.tasks.single().second)
        pay(100)
        income.tasks.single().first.run()
        Host.waitFor { call.text(R.id.income) == "收益 3.34元" }

        // A received gift plays with one tab naming its sender, taken from the sender's NIM
        // profile.
        message("im_1002", GiftAttachment().apply { number = 3 })
        Host.waitFor { call.shown(R.id.animation_view) && call.findViewById<ViewGroup>(R.id.animation_tab_container).childCount == 1 }
        assertEquals("大伟", call.findViewById<View>(R.id.animation_tab_container).findViewById<TextView>(R.id.user_name).text.toString())
    }

    @Test
    fun previewsSwapOnTapAndMasksFollowTheirViews() {
        val call = caller()
        val small = call.findViewById<View>(R.id.small_size_preview_layout)
        // Sends a down event and an up event move pixels apart. A move of 6 counts as a drag and
        // keeps the previews; a move of 5 counts as a tap and swaps them.
        fun tap(move: Float) {
            small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f + move, 10f, 0))
        }
        val largeView = call.findViewById<ViewGroup>(R.id.large_size_preview).getChildAt(0)
        val smallView = call.findViewById<ViewGroup>(R.id.small_size_preview).getChildAt(0)
        tap(6f)
        assertSame(largeView, av.getRemoteRender("im_1004"))
        // After the swap, the peer's picture is in the small preview and the own picture is in the
        // large one.
        tap(5f)
        assertSame(smallView, av.getRemoteRender("im_1004"))
        assertSame(largeView, av.localRender)
        // a gift sent with the own picture in the large view still goes to the peer
        fun sent() = NIMClient.getService(MsgService::class.java).sentMessages
        val before = sent().size
        call.findViewById<View>(R.id.send_money).performClick()
        Host.waitFor { call.text(R.id.money_2) == "5.20元" }
        call.findViewById<View>(R.id.money_2).performClick()
        Host.waitFor { sent().size == before + 1 }
        assertEquals("im_1004", sent().last().sessionId)

        // Peer control 4 masks the peer's picture, which now sits in the small view, and control 3
        // unmasks it.
        av.peerSendsControl(4)
        Host.waitFor { call.shown(R.id.small_mask) }
        assertTrue(!call.shown(R.id.large_mask))
        av.peerSendsControl(3)
        Host.waitFor { !call.shown(R.id.small_mask) }
        // Masking self covers the large view, where the own picture now is, and sends control 4 on
        // the current chat.
        call.findViewById<View>(R.id.blur_checkbox_self).performClick()
        assertTrue(call.shown(R.id.large_mask) && !call.shown(R.id.small_mask))
        assertEquals(4.toByte(), av.sentCommands.last().command)
        assertEquals(av.currentCall!!.chatId, av.sentCommands.last().chatId)

        // The camera-off notice reuses notificationLayout with its own text, and hiding it hides
        // the whole layout.
        call.controller.showCameraOffNotice()
        assertEquals("你关闭了摄像头", call.text(R.id.notificationLayout))
        assertTrue(call.shown(R.id.notificationLayout))
        call.controller.hideCameraOffNotice()
        assertTrue(!call.shown(R.id.notificationLayout))

        // Reversing the camera switches it once, and the peer hanging up finishes the activity.
        call.findViewById<View>(R.id.reverse_camera).performClick()
        assertEquals(1, av.cameraSwitches)
        av.peerHangsUp()
        Host.waitFor { call.isFinishing }
    }
}
