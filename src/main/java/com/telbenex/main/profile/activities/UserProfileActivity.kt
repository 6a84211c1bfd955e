/*
 * Shows another user's profile. It reads a uid from the launching intent, requests that user's
 * info through LoginService on a background thread, and on the main thread puts in a male or
 * female profile fragment chosen by gender. The activity registers with EventBus in initialize and
 * unregisters in onDestroy. Each ProfileRefreshEvent in between fetches the same uid again and
 * replaces the fragment. Request errors and non-200 codes leave the screen as it is.
 */
package com.telbenex.main.profile.activities

import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.login.services.LoginService
import com.mijian.main.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import unnamed.AccountManager
import unnamed.ApiClient
import unnamed.FemaleProfileFragment
import unnamed.MaleProfileFragment
import unnamed.ProfileFragment
import unnamed.ProfileRefreshEvent

class UserProfileActivity : BaseActivity() {

    /**
     * Set only from the intent extra; if it stays null or empty, no request is made and refresh
     * events do nothing.
     */
    private var uid: String? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_fragment
    }

    override fun initialize() {
        if (this.intent.hasExtra("uid")) {
            uid = this.intent.getStringExtra("uid")
            if (!TextUtils.isEmpty(uid)) {
                fetchUserInfo(uid!!)
            }
        }

        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // initialize from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun fetchUserInfo(uid: String) {
        val mapParams = ArrayMap<String, String>()
        mapParams.put("token", AccountManager.getToken())
        mapParams.put("ruid", uid)
        // The result is observed on the main thread because displayUserInfo ends in a fragment
        // transaction.
        ApiClient.retrofit()
                .create(LoginService::class.java)
                .userInfo(mapParams)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                // errors are ignored
                .subscribe(Action1<Response<UserInfo>> { response -> handleUserInfoResponse(response) },
                        Action1<Throwable> { })
    }

    private fun handleUserInfoResponse(response: Response<UserInfo>?) {
        // The safe call means a null response, or any code other than 200, is dropped silently.
        if (response?.code == 200) {
            displayUserInfo(response?.data)
        }
    }

    /**
     * Default EventBus delivery runs this on the posting thread, which is fine because
     * fetchUserInfo moves the result to the main thread itself.
     */
    @Subscribe
    fun onEvent(event: ProfileRefreshEvent) {
        if (!TextUtils.isEmpty(uid)) {
            fetchUserInfo(uid!!)
        }
    }

    private fun displayUserInfo(data: UserInfo?) {
        if (data != null) {
            // Only gender 1 gives MaleProfileFragment; 0, 2 or any other value gives
            // FemaleProfileFragment.
            val fragment: ProfileFragment = if (data.gender == 1) MaleProfileFragment() else FemaleProfileFragment()
            val args = Bundle()
            // The fragment reads the info back from its arguments under this "userInfo" key.
            args.putSerializable("userInfo", data)
            fragment.arguments = args
            replaceFragment(R.id.fragment, fragment)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
