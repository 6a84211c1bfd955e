/*
 * Drives the main screen under Robolectric against a local HTTP server that Host.startServer
 * launches for each test instance and stop() shuts down after each test. Every test signs in
 * through main(), builds MainActivity, switches tabs by clicking their views, and reaches
 * fragments with fragment(), which runs the main looper until they are attached. Rows are read
 * through row(), which forces a measure and layout so the RecyclerView binds holders. Results are
 * checked against the server's data and against the intents that the shadow application records,
 * which Host.started pops one at a time in start order.
 */
package com.telbenex.main.main

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.mijian.main.R
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.common.views.BaseRefreshLayout
import com.telbenex.main.follow.activities.RelationActivity
import com.telbenex.main.login.activities.LoginActivity
import com.telbenex.main.main.activities.MainActivity
import com.telbenex.main.money.activities.ChargeAccountActivity
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.setting.activities.AboutActivity
import com.telbenex.main.video.activities.PlayVideoActivity
import com.netease.nim.uikit.session.activity.P2PMessageActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import unnamed.AccountManager
import unnamed.ApiClient
import unnamed.CallLogger
import unnamed.Host
import unnamed.MineFragment
import unnamed.NoticeFragment
import unnamed.RankFragment
import unnamed.RankListFragment
import unnamed.SharedPrefs
import unnamed.TopAnchorListFragment
import unnamed.TopRichListFragment
import unnamed.VideoListFragment
import unnamed.VideoNoticeListFragment
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Built as the test instance is built, so each test method gets its own server and its own
     * base URL in the system properties.
     */
    private val server = Host.startServer()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The shadow application records every started activity, so a test can also prove that nothing
     * was started, as the rankings test does once the account is cleared.
     */
    private val application = shadowOf(context)

    @After
    fun stop() = server.stop()

    /**
     * The account is saved before the activity is built, so MainActivity's first requests already
     * carry a token; "wxid_ajie" selects the account the mine tests expect, with uid 1001.
     */
    private fun main(): MainActivity {
        Host.signIn(server, "wxid_ajie")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Fragments can appear after setup, from tab clicks or async loads, so this polls the fragment
     * manager until one of type T is present and then returns the first match; it fails with
     * "timed out" after Host.waitFor's default 10 seconds.
     */
    private inline fun <reified T : Fragment> MainActivity.fragment(): T {
        Host.waitFor { supportFragmentManager.fragments.any { it is T } }
        return supportFragmentManager.fragments.first { it is T } as T
    }

    /**
     * Forces a 480 by 400 pixel layout so the adapter binds the holders that fit; a position
     * outside that viewport has no holder, and the !! then throws, so only rows near the top can
     * be read.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 400)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun videoFeedPagesRefreshesAndOpens() {
        val feed = main().fragment<VideoListFragment>()
        val list = feed.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // The first page of the feed holds 4 videos, shown in a two-column grid.
        Host.waitFor { list.adapter!!.itemCount == 4 }
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)

        // A layout has to happen first so scrollBy has children to move; scrolling to the end
        // loads the next page, raising the count from 4 to 6.
        list.row(0)
        list.scrollBy(0, 10000)
        Host.waitFor { list.adapter!!.itemCount == 6 }
        list.row(0)
        list.scrollBy(0, 10000)
        // Scrolling again after the last page must add nothing: after settling the count is still
        // 6.
        Host.settle()
        assertEquals(6, list.adapter!!.itemCount)

        // A refresh replaces the list with the first page again, so the count returns to 4.
        feed.onRefresh()
        Host.waitFor { list.adapter!!.itemCount == 4 }
        val item = list.row(0)
        // Clicking a card opens the player for that video, while clicking its avatar opens the
        // uploader's profile instead.
        item.performClick()
        assertEquals("v1", Host.started(PlayVideoActivity::class.java).getStringExtra("vid"))
        item.findViewById<View>(R.id.avatar).performClick()
        assertEquals("1004", Host.started(UserProfileActivity::class.java).getStringExtra("uid"))
    }

    @Test
    fun rankingsShowPlacesReloadByDayAndOpenProfiles() {
        val main = main()
        main.findViewById<View>(R.id.tab_rank).performClick()
        val anchor = main.fragment<TopAnchorListFragment>()
        val rich = main.fragment<TopRichListFragment>()
        // Both ranking fragments load in parallel; each must show three users at the top before
        // rows are read.
        Host.waitFor { anchor.adapter.topUsers.size == 3 && rich.adapter.topUsers.size == 3 }
        val anchorList = anchor.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // Row 0 is a header holding places one to three; row 1 is the fourth place, whose rank
        // text is "4".
        val header = anchorList.row(0)
        assertEquals(listOf("晓晓", "小雨", "美美"), listOf(header.text(R.id.name_1), header.text(R.id.name_2), header.text(R.id.name_3)))
        val fourth = anchorList.row(1)
        assertEquals("4", fourth.text(R.id.rank))
        assertEquals("可可", fourth.text(R.id.name))

        // Switching to the day ranking reloads both lists; the day data has only two users each,
        // so there are no rest users and the anchor list shows only its header (item count 1).
        main.fragment<RankFragment>().view!!.findViewById<View>(R.id.day_list).performClick()
        Host.waitFor { anchor.adapter.topUsers.size == 2 && rich.adapter.topUsers.size == 2 }
        assertEquals(0, anchor.adapter.restUsers.size + rich.adapter.restUsers.size)
        assertEquals(1, anchorList.adapter!!.itemCount)

        val richHeader = rich.view!!.findViewById<RecyclerView>(R.id.recycler_view).row(0)
        richHeader.findViewById<View>(R.id.avatar_1).performClick()
        assertEquals("1003", Host.started(UserProfileActivity::class.java).getStringExtra("uid"))
        anchorList.row(0).findViewById<View>(R.id.avatar_2).performClick()
        assertEquals("1004", Host.started(UserProfileActivity::class.java).getStringExtra("uid"))
        // With the account cleared, the same avatar click must start no activity at all.
        AccountManager.clear()
        richHeader.findViewById<View>(R.id.avatar_1).performClick()
        assertNull(application.nextStartedActivity)
    }

    @Test
    fun noticeTabsLeaveOutNoticesWhenAccountSaysSo() {
        // Opens the notice tab on the given activity and reads every pager title in page order.
        fun titles(main: MainActivity): List<String> {
            main.findViewById<View>(R.id.tab_notice).performClick()
            val pager = main.fragment<NoticeFragment>().view!!.findViewById<ViewPager>(R.id.notice_pagers)
            return (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
        }
        assertEquals(listOf("通知", "视频"), titles(main()))
        // commit() writes synchronously, so the next MainActivity already sees hide_notice when it
        // builds its pager.
        SharedPrefs.preferences(context).edit().putBoolean("hide_notice", true).commit()
        // Built directly instead of through main(), keeping the account saved by the first main()
        // call.
        assertEquals(listOf("视频"), titles(Robolectric.buildActivity(MainActivity::class.java).setup().get()))
    }

    @Test
    fun callRecordsPageRefreshDeleteAndOpen() {
        val main = main()
        main.findViewById<View>(R.id.tab_notice).performClick()
        val records = main.fragment<VideoNoticeListFragment>()
        val list = records.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // The first page holds 4 call records.
        Host.waitFor { list.adapter!!.itemCount == 4 }
        assertEquals("小雨", list.row(0).text(R.id.name))
        // Durations are formatted as minutes and seconds under an hour and gain an hours field
        // above it.
        assertEquals("01:05", list.row(0).text(R.id.content))
        assertEquals("01:02:05", list.row(1).text(R.id.content))
        assertTrue(list.row(1).text(R.id.time).isNotEmpty())

        // Scrolling to the end starts the load of the next page.
        list.scrollBy(0, 10000)
        // a second load while the first is on its way sends nothing
        records.onLoadMore()
        // Only one extra record arrives, and after settling the count is still 5, so no page was
        // added twice.
        Host.waitFor { list.adapter!!.itemCount == 5 }
        Host.settle()
        assertEquals(5, list.adapter!!.itemCount)
        records.onRefresh()
        Host.waitFor { list.adapter!!.itemCount == 4 }

        // A long click opens a dialog whose first item deletes the row; the count drops from 4 to
        // 3 and the next record moves to the top.
        list.row(0).performLongClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        Host.waitFor { list.adapter!!.itemCount == 3 }
        assertEquals("晓晓", list.row(0).text(R.id.name))
        // Queries the server directly with the saved token, bypassing the app, and expects "0" as
        // next_key in its answer.
        val rest = Host.post(server.baseUrl() + "api/v1.0/chat/list",
                "{\"token\":\"${AccountManager.getToken()}\",\"next_key\":\"0\"}")
        assertEquals("0", rest["data"].asJsonObject["next_key"].asString)

        list.row(0).performClick()
        assertEquals("1005", Host.started(UserProfileActivity::class.java).getStringExtra("uid"))
    }

    @Test
    fun listsStopRefreshingWhenRequestsFailAndLoadAgainAfterwards() {
        val main = main()
        // The ranking tab is opened first so its fragments exist, then the notice tab so the call
        // records fragment exists; the feed is already present.
        main.findViewById<View>(R.id.tab_rank).performClick()
        val rankings = listOf(main.fragment<TopAnchorListFragment>(), main.fragment<TopRichListFragment>())
        main.findViewById<View>(R.id.tab_notice).performClick()
        val feed = main.fragment<VideoListFragment>()
        val records = main.fragment<VideoNoticeListFragment>()
        fun Fragment.count() = view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount
        Host.waitFor { feed.count() == 4 && records.count() == 4 && rankings.all { it.adapter.topUsers.size == 3 } }

        // ServerSocket(0) borrows a free port and closes it at once, so the base URL points at a
        // port where nothing listens and every request fails to connect.
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:${ServerSocket(0).use { it.localPort }}/")
        for (list in listOf(feed, records) + rankings) {
            val refresh = list.view!!.findViewById<BaseRefreshLayout>(R.id.refresh_layout)
            // The refreshing state is set by hand and must be cleared by the failure path; rank
            // lists reload through onRefresh, the feed and records through onLoadMore.
            refresh.isRefreshing = true
            if (list is RankListFragment) list.onRefresh() else (list as BaseRecyclerView.LoadListener).onLoadMore()
            Host.waitFor { !refresh.isRefreshing }
        }
        // With the working base URL back, loading more appends the next page (feed 4 to 6, records
        // 4 to 5), so a failed load leaves paging where it was.
        System.setProperty(ApiClient.BASE_URL_SETTING, server.baseUrl())
        feed.onLoadMore()
        records.onLoadMore()
        Host.waitFor { feed.count() == 6 && records.count() == 5 }
    }

    @Test
    fun mineShowsOwnAccountAndOpensItsScreens() {
        val main = main()
        main.findViewById<View>(R.id.tab_mine).performClick()
        val mine = main.fragment<MineFragment>().view!!
        Host.waitFor { mine.text(R.id.name) == "阿杰" }
        // Fields read in order: id, balance, age, constellation, follow count and fan count.
        assertEquals(listOf("1001", "1000.00", "28", "狮子座", "12", "3"), listOf(R.id.only_id, R.id.balance, R.id.age,
                R.id.constellation, R.id.follow_num, R.id.fans_num).map { mine.text(it) })
        // The VIP mark stays hidden for this account.
        assertEquals(View.GONE, mine.findViewById<View>(R.id.vip).visibility)

        mine.findViewById<View>(R.id.follow).performClick()
        assertEquals("1", Host.started(RelationActivity::class.java).getStringExtra("type"))
        mine.findViewById<View>(R.id.fans).performClick()
        assertEquals("2", Host.started(RelationActivity::class.java).getStringExtra("type"))
        mine.findViewById<View>(R.id.charge).performClick()
        // The screen shows "1000.00" while the charge screen receives 100000, a value 100 times
        // the displayed one.
        assertEquals(100000f, Host.started(ChargeAccountActivity::class.java).getFloatExtra("balance", 0f))
        mine.findViewById<View>(R.id.about).performClick()
        Host.started(AboutActivity::class.java)
        mine.findViewById<View>(R.id.container).performClick()
        assertEquals("1001", Host.started(UserProfileActivity::class.java).getStringExtra("uid"))
        mine.findViewById<View>(R.id.contact).performClick()
        assertEquals("support_account_1", Host.started(P2PMessageActivity::class.java).getStringExtra("account"))
    }

    @Test
    fun mineReportClearCacheAndLogout() {
        val main = main()
        main.findViewById<View>(R.id.tab_mine).performClick()
        val mine = main.fragment<MineFragment>().view!!
        // Writing a line creates the log file; the report click must upload it as call.log and
        // then delete it.
        CallLogger.log("call started")
        mine.findViewById<View>(R.id.report).performClick()
        Host.waitFor { !CallLogger.getLogFile().exists() }
        assertEquals(listOf("call.log"), server.uploadedFiles())

        // A file placed in the image disk cache directory; the clean button has to remove it.
        val cached = File(context.cacheDir, "image_manager_disk_cache/old")
        cached.parentFile!!.mkdirs()
        cached.writeText("image")
        mine.findViewById<View>(R.id.clean).performClick()
        Host.waitFor { !cached.exists() }

        // Logging out opens the sign-in screen, clears the saved account and finishes the main
        // screen.
        mine.findViewById<View>(R.id.logout).performClick()
        Host.started(LoginActivity::class.java)
        assertFalse(AccountManager.isLoggedIn())
        assertTrue(main.isFinishing)
    }

    @Test
    fun newerVersionDownloadsAndInstalls() {
        // The server now advertises a newer version, so the main screen shows a SweetAlertDialog;
        // its confirm button starts the download.
        server.setAppVersion("1.4.0.3")
        main()
        Host.waitFor { ShadowDialog.getLatestDialog() is SweetAlertDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification is posted before the download can post its cancel, so it shows first.
        while (notifications.getNotification(1) == null) shadowOf(Looper.getMainLooper()).runOneTask()

        // The install intent is an ACTION_VIEW for an APK type, served through the app's
        // FileProvider authority, and the saved file holds exactly what the server sent.
        Host.waitFor { application.peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = application.nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.mijian.main.fileProvider", install.data!!.authority)
        val apk = File(Environment.getExternalStorageDirectory(), "telbenex/apk/telbenex.apk")
        assertEquals("APK 1.4.0.3", apk.readText())
        // The download notification is removed once the install has been started.
        Host.waitFor { notifications.size() == 0 }
    }

    @Test
    fun sameVersionShowsNoUpdate() {
        // The server's default version is not newer, so after the check has had time to answer no
        // dialog exists.
        main()
        Host.settle()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
