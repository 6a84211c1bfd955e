/*
 * Adds a video-call button to ProfileFragment's screen. A tap posts the stored token and the shown
 * user's uid to the server. The request runs on a new thread, and the answer is handled on the
 * main thread. An answer with code 200 and data opens AVChatActivity with the peer's IM account
 * and the cid.
 */
package unnamed

import android.support.v4.util.ArrayMap
import android.view.View
import com.mijian.main.R
import com.telbenex.main.avchat.activities.AVChatActivity
import com.telbenex.main.common.dtos.Call
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.profile.services.ProfileService
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * A female user's profile, with the button that calls her: the server gives the call's cid, then
 * the call screen opens.
 */
class FemaleProfileFragment : ProfileFragment() {

    override fun initView() {
        super.initView()
        // If the layout has no video_chat view, nothing is made visible and no tap handler is set.
        val videoChat = findViewCached(R.id.video_chat) ?: return
        videoChat.visibility = View.VISIBLE
        videoChat.setOnClickListener { call() }
    }

    private fun call() {
        val params = ArrayMap<String, String>()
        params["token"] = AccountManager.getToken()
        // When the argument was missing, userInfo is null and ruid goes out as an empty string.
        params["ruid"] = userInfo?.uid ?: ""
        params["os"] = "android"
        params["version"] = "1.4.0.2"
        ApiClient.retrofit()
                .create(ProfileService::class.java)
                .call(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Response<Call>> { response ->
                    val call = response.data
                    // Any other code, or an answer without data, leaves the screen unchanged.
                    if (response.code == 200 && call != null) {
                        AVChatActivity.call(activity, call.imId, call.cid)
                    }
                }, ErrorIgnorer)
    }
}
