/*
 * Binds view holders and custom views on their own, outside their lists and screens, and checks
 * what they show and which activities they start. inflate() lays a layout out 480 pixels wide at
 * its natural height, user() builds a UserInfo whose fields derive from its uid, and startedExtra
 * pops the next started intent through Host.started. Timed views, the gift animation and the gift
 * tabs, are moved on with the paused looper's idleFor.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mijian.main.R
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nim.uikit.session.activity.P2PMessageActivity
import com.telbenex.main.common.dtos.Banner
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.dtos.VideoRecord
import com.telbenex.main.follow.activities.ManListActivity
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.profile.views.ProfileUserInfoTabVIew
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewBindingTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun inflate(layout: Int): View {
        // With a null parent the root's layout params are dropped; an UNSPECIFIED height lets the
        // view take whatever height its content needs.
        val view = LayoutInflater.from(context).inflate(layout, null)
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, 480, view.measuredHeight)
        return view
    }

    private fun startedExtra(type: Class<*>, key: String): String? = Host.started(type).getStringExtra(key)

    /**
     * busy sets isAuth as well, so a busy user is also verified; imId "im_<uid>" lets click checks
     * tell which user a view belonged to.
     */
    private fun user(uid: String, quiet: Int = 0, busy: Int = 0) = UserInfo().apply {
        this.uid = uid
        imId = "im_$uid"
        name = "user$uid"
        description = "hi"
        isQuiet = quiet
        isBusy = busy
        isAuth = busy
    }

    @Test
    fun rankHeaderShowsEveryPlaceItHas() {
        val header = RankHeaderHolder(inflate(RankHeaderHolder.getLayoutId()))
        // One user fills only the first place; rebinding the same holder with three fills the
        // third place as well.
        header.bindUsers(listOf(user("1")))
        assertEquals("user1", header.itemView.findViewById<TextView>(R.id.name_1).text.toString())
        header.bindUsers(listOf(user("1"), user("2"), user("3")))
        assertEquals("user3", header.itemView.findViewById<TextView>(R.id.name_3).text.toString())
    }

    @Test
    fun manListShowsBannersAndAvatarsAndOpensLists() {
        // Bound before its first layout, as a new holder is; the avatars follow once it is shown.
        val holder = ManListHolder(LayoutInflater.from(context).inflate(ManListHolder.getLayoutId(), null))
        holder.bindData(listOf(Banner()), listOf(user("1"), user("2")), listOf(user("3")))
        val view = holder.itemView
        // Attaching the view and idling the looper runs the work that follows its first layout.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.carousel_banner).visibility)
        val newList = view.findViewById<LinearLayout>(R.id.new_list)
        // One avatar per user: two new users, one active user.
        assertEquals(2, newList.childCount)
        assertEquals(1, view.findViewById<LinearLayout>(R.id.active_list).childCount)

        // Clicking the second new user opens a chat with "im_2"; the section headers open
        // ManListActivity with type "1" for new and "2" for active.
        newList.getChildAt(1).performClick()
        assertEquals("im_2", startedExtra(P2PMessageActivity::class.java, "account"))
        view.findViewById<View>(R.id.new_list_layout).performClick()
        assertEquals("1", startedExtra(ManListActivity::class.java, "type"))
        view.findViewById<View>(R.id.active_list_layout).performClick()
        assertEquals("2", startedExtra(ManListActivity::class.java, "type"))
    }

    @Test
    fun videoChatCardShowsStatusAndVerifiedMark() {
        fun card(user: UserInfo): View {
            val holder = VideoChatHolder(inflate(VideoChatHolder.getLayoutId()))
            holder.bindUser(user)
            return holder.itemView
        }
        // createdFromResId tells which drawable resource the status text's left drawable came
        // from.
        fun statusIcon(view: View) = shadowOf(view.findViewById<TextView>(R.id.status).compoundDrawables[0]).createdFromResId

        // Neither quiet nor busy gives ic_free with the verified mark hidden; busy 1 gives
        // ic_connect with the mark shown, since isAuth is 1 too; quiet 1 gives ic_not_disturb.
        val free = card(user("1"))
        assertEquals(R.mipmap.ic_free, statusIcon(free))
        assertEquals("user1", free.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("hi", free.findViewById<TextView>(R.id.description).text.toString())
        assertEquals(View.GONE, free.findViewById<View>(R.id.video_verify).visibility)
        val busy = card(user("2", busy = 1))
        assertEquals(R.mipmap.ic_connect, statusIcon(busy))
        assertEquals(View.VISIBLE, busy.findViewById<View>(R.id.video_verify).visibility)
        assertEquals(R.mipmap.ic_not_disturb, statusIcon(card(user("3", quiet = 1))))

        busy.performClick()
        assertEquals("2", startedExtra(UserProfileActivity::class.java, "uid"))
    }

    @Test
    fun profileTabReadsNameAndValueFromXml() {
        // Attributes built in code as if read from XML.
        val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tabName, "年龄")
                .addAttribute(R.attr.tabValue, "18")
                .build()
        val tab = ProfileUserInfoTabVIew(context, attrs)
        assertEquals("年龄", tab.findViewById<TextView>(R.id.tab_name).text.toString())
        assertEquals("18", tab.findViewById<TextView>(R.id.tab_value).text.toString())

        // setTabValue changes the shown text only; mTabValue keeps the XML value "18".
        tab.setTabValue("20")
        assertEquals("20", tab.findViewById<TextView>(R.id.tab_value).text.toString())
        assertEquals("18", tab.mTabValue)
    }

    @Test
    fun giftAnimationRunsThreeTimesTwiceForRedPacketThenHides() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ImageView(activity)
        activity.setContentView(view)
        // Type 1 plays three times and type 5 twice; 30 seconds covers every run, after which the
        // view is hidden, and visibility is reset so the next play() is what makes it visible
        // again.
        for ((type, runs) in listOf(1 to 3, 5 to 2)) {
            val animator = GiftAnimator()
            animator.play(activity, type, view)
            assertEquals(View.VISIBLE, view.visibility)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
            assertEquals(View.GONE, view.visibility)
            assertEquals(runs, animator.playedCount)
            view.visibility = View.VISIBLE
        }
    }

    @Test
    fun giftTabCountsPerGiftTypeAndStaysEightSecondsAfterItsLastGift() {
        val container = LinearLayout(context)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(container)
        // Tabs are kept in views, keyed by gift type, with one child of the container per type.
        val tabs = GiftTabManager(container)
        val sender = NimUserInfo("im_1", "Amy", "")
        // Three gifts of type 2 and one of type 5 give two tabs; gift_image's tag holds each count
        // (3 and 1), and a one-digit count shows only gift_num_1.
        repeat(3) { tabs.showGift(2, sender) }
        tabs.showGift(5, sender)

        assertEquals(2, container.childCount)
        val kissTab = tabs.views[2]!!
        assertEquals(3, kissTab.findViewById<ImageView>(R.id.gift_image).tag)
        assertEquals(View.VISIBLE, kissTab.findViewById<ImageView>(R.id.gift_num_1).visibility)
        assertEquals(View.GONE, kissTab.findViewById<ImageView>(R.id.gift_num_2).visibility)
        assertEquals("Amy", kissTab.findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals(1, tabs.views[5]!!.findViewById<ImageView>(R.id.gift_image).tag)

        val looper = shadowOf(Looper.getMainLooper())
        // The type 2 gift at 5 s resets its timer: at 9 s the type 5 tab, 9 s after its gift, is
        // gone while type 2 (4 s) stays; 5 s later type 2 is 9 s old and removed too.
        looper.idleFor(Duration.ofSeconds(5))
        tabs.showGift(2, sender)
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(listOf(2), tabs.views.keys.toList())
        assertEquals(1, container.childCount)
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(0, container.childCount)
    }

    @Test
    fun callRecordShowsDuration() {
        val row = CallRecordHolder(LayoutInflater.from(context).inflate(CallRecordHolder.getLayoutId(), null))
        fun content(seconds: Long): String {
            val record = VideoRecord()
            // A connected call: 65 s shows "01:05", and 3725 s, one hour two minutes five seconds,
            // shows "01:02:05".
            record.isConnected = 1
            record.telTime = seconds
            row.bindRecord(record)
            return row.itemView.findViewById<TextView>(R.id.content).text.toString()
        }
        assertEquals("01:05", content(65))
        assertEquals("01:02:05", content(3725))
        // the same row, recycled for a record without a duration
        assertEquals("", content(0))
    }
}
