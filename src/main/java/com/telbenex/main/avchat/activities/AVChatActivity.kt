/*
 * Runs one video call on the AV SDK's AVChatManager. initialize tells caller from answerer by
 * whether the chat id extra is present. It then builds the CallSession and VideoChatController and
 * either accepts or places the call. The event observer and the SDK callbacks then move the
 * session to VIDEO or end it. endCall is the only exit: at most once, it unregisters the observer,
 * ends the controller and finishes the screen.
 */
package com.telbenex.main.avchat.activities

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.mijian.main.R
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.avchat.model.AVChatEvent
import com.telbenex.main.common.activities.BaseActivity
import unnamed.CallListener
import unnamed.CallSession
import unnamed.CallState
import unnamed.CurrentUser
import unnamed.VideoChatController

/**
 * The call screen: places or answers the call through the AV SDK and drives VideoChatController
 * with its states. The caller is opened with the callee's IM account and the call's cid, the
 * answerer with the caller's account and the AV call id.
 */
class AVChatActivity : BaseActivity(), CallListener {
    lateinit var controller: VideoChatController
        private set
    private lateinit var session: CallSession
    /**
     * Guards endCall, which the peer's hang-up, a failed SDK call and hangUp can all reach, so the
     * teardown runs once.
     */
    private var ended = false
    /**
     * Registered in initialize and removed in endCall. A callee's accept starts the video, the
     * peer's hang-up ends the call, and control commands switch the controller's camera.
     */
    private val observer = Observer<AVChatEvent> { event ->
        when (event.type) {
            AVChatEvent.Type.CALLEE_ACCEPTED -> startVideo()
            AVChatEvent.Type.PEER_HUNG_UP -> endCall()
            AVChatEvent.Type.CONTROL -> when (event.controlCommand.toInt()) {
                4 -> controller.pauseCamera()
                3 -> controller.resumeCamera()
            }
            else -> {
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_video_chat

    override fun initialize() {
        val peer = intent.getStringExtra(EXTRA_ACCOUNT) ?: ""
        // Only answer puts the chat id, so its presence marks an incoming call.
        val incoming = intent.hasExtra(EXTRA_CHAT_ID)
        val state = if (incoming) CallState.INCOMING_VIDEO_CALLING else CallState.OUTGOING_VIDEO_CALLING
        // The answerer builds its chat data from the extra; the caller's stays null until call
        // succeeds.
        session = CallSession(peer, state, if (incoming) AVChatData(intent.getLongExtra(EXTRA_CHAT_ID, 0), peer) else null)
        // The controller gets the root of the inflated layout, the first child of the content
        // frame.
        controller = VideoChatController(this, session, findViewById<ViewGroup>(android.R.id.content).getChildAt(0), this)
        // Observed before the call is accepted or placed, so this call's later events reach this
        // screen.
        AVChatManager.getInstance().observeCallEvents(observer, true)
        controller.onCallStateChanged(state)
        if (incoming) {
            // chatData is non-null here because it was just built from the extra for an incoming
            // call.
            AVChatManager.getInstance().accept(session.chatData!!.chatId, callback<Void?> {
                startVideo()
                controller.fetchCallCid(peer)
            })
        } else {
            // The caller already has the cid; the answerer asks the controller to fetch it after
            // accepting.
            controller.setCallCid(intent.getStringExtra(EXTRA_CID))
            // The SDK's chat data is kept so hangUp can name the chat.
            AVChatManager.getInstance().call(peer, callback { session.chatData = it })
        }
    }

    private fun startVideo() {
        session.callState = CallState.VIDEO
        controller.onCallStateChanged(CallState.VIDEO)
        controller.showRemoteVideo(session.peerAccount)
        controller.showPreviewVideo(CurrentUser.getAccount())
    }

    /** The controller may ask from its timer thread. */
    override fun hangUp() {
        // The SDK hang-up and endCall both run on the UI thread, whatever thread asked.
        runOnUiThread {
            // Before any chat data exists, 0 is passed as the chat id.
            AVChatManager.getInstance().hangUp(session.chatData?.chatId ?: 0, null)
            endCall()
        }
    }

    override fun switchCamera() {
        AVChatManager.getInstance().switchCamera()
    }

    private fun endCall() {
        if (!ended) {
            ended = true
            AVChatManager.getInstance().observeCallEvents(observer, false)
            controller.endCall()
            finish()
        }
    }

    /**
     * Only success runs onSuccess; any failure or exception ends the call.
     */
    private fun <T> callback(onSuccess: (T) -> Unit) = object : AVChatCallback<T> {
        override fun onSuccess(result: T) = onSuccess(result)

        override fun onFailed(code: Int) = endCall()

        override fun onException(exception: Throwable) = endCall()
    }

    companion object {
        private const val EXTRA_ACCOUNT = "account"
        private const val EXTRA_CID = "cid"
        private const val EXTRA_CHAT_ID = "chatId"

        /** The caller's screen, once the server gave the call's cid. */
        fun call(context: Context, account: String?, cid: String?) {
            context.startActivity(Intent(context, AVChatActivity::class.java)
                    .putExtra(EXTRA_ACCOUNT, account).putExtra(EXTRA_CID, cid))
        }

        /** The answerer's screen for an incoming call. */
        fun answer(context: Context, data: AVChatData) {
            context.startActivity(Intent(context, AVChatActivity::class.java)
                    .putExtra(EXTRA_ACCOUNT, data.account).putExtra(EXTRA_CHAT_ID, data.chatId))
        }
    }
}
