/*
 * Hosts four tab fragments in one container and switches them with showTab, so each tab keeps its
 * state between switches. initialize also starts the background tasks and registers an observer
 * for incoming calls, which onDestroy unregisters.
 */
package com.telbenex.main.main.activities

import android.view.View
import com.mijian.main.R
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatEvent
import com.telbenex.main.avchat.activities.AVChatActivity
import com.telbenex.main.common.activities.BaseActivity
import unnamed.AppUpdater
import unnamed.Heartbeat
import unnamed.MineFragment
import unnamed.NetworkDetector
import unnamed.NoticeFragment
import unnamed.RankFragment
import unnamed.VideoListFragment

/**
 * The main screen: the video feed, rankings, notices and "mine" tabs. On creation it checks for
 * an update, starts the heartbeat and the network check; while it lives, an incoming call opens the
 * call screen.
 */
class MainActivity : BaseActivity() {
    /**
     * Order must match tabIds: index i of both lists is the same tab.
     */
    private val fragments = listOf(VideoListFragment(), RankFragment(), NoticeFragment(), MineFragment())
    private val tabIds = intArrayOf(R.id.tab_video, R.id.tab_rank, R.id.tab_notice, R.id.tab_mine)
    private val incomingCalls = Observer<AVChatEvent> { event ->
        if (event.type == AVChatEvent.Type.INCOMING_CALL) {
            AVChatActivity.answer(this, event.chatData)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun initialize() {
        tabIds.forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener { showTab(index) } }
        // The first tab, the video feed, shows on start.
        showTab(0)

        AppUpdater(this).checkUpdate()
        Heartbeat().start()
        NetworkDetector.startDetect(this)
        AVChatManager.getInstance().observeCallEvents(incomingCalls, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        AVChatManager.getInstance().observeCallEvents(incomingCalls, false)
    }

    /** A tab's fragment is added the first time it is shown, and then only shown and hidden. */
    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i == index) {
                if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.main_container, fragment)
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
            // The selected state marks the chosen tab's view, so its style can differ.
            findViewById<View>(tabIds[i]).isSelected = i == index
        }
        // commitNow applies the change before returning, so isAdded is already true on the next
        // call.
        transaction.commitNow()
    }
}
