/*
 * Two-step sign-in. WechatLoginHandler runs WeChat's authorisation and reports the WeChat profile
 * through onUserInfo or onError. onUserInfo sends the openid, access token, nickname and avatar to
 * the server's wechatLogin. A successful answer is saved through AccountManager before the main
 * screen opens. A stored token skips all of this.
 */
package com.telbenex.main.login.activities

import android.content.Intent
import android.support.v4.util.ArrayMap
import android.view.View
import android.widget.Toast
import com.mijian.main.R
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.common.dtos.Login
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.login.services.LoginService
import com.telbenex.main.main.activities.MainActivity
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import unnamed.AccountManager
import unnamed.ApiClient
import unnamed.ErrorIgnorer
import unnamed.UserInfoCallback
import unnamed.WechatLoginHandler
import unnamed.WechatUserInfo

/**
 * The sign-in screen: WeChat sign-in, then the app's own sign-in with that identity. With an
 * account already kept, it goes straight to the main screen.
 */
class LoginActivity : BaseActivity(), UserInfoCallback {

    override fun getLayoutResId(): Int = R.layout.activity_login

    override fun initialize() {
        if (AccountManager.isLoggedIn()) {
            openMain()
            return
        }
        // One handler for the screen, so repeated taps don't each wait for WeChat's answer.
        val handler = WechatLoginHandler(this)
        handler.setCallback(this)
        findViewById<View>(R.id.wechat_login).setOnClickListener { handler.login() }
    }

    /**
     * Only failures on WeChat's side arrive here; failures of the server sign-in go to
     * ErrorIgnorer.
     */
    override fun onError(throwable: Throwable) {
        Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show()
    }

    override fun onUserInfo(userInfo: WechatUserInfo) {
        val params = ArrayMap<String, String?>()
        params["openid"] = userInfo.openId
        params["access_token"] = userInfo.getAccessToken()
        params["nickname"] = userInfo.nickname
        params["headimgurl"] = userInfo.headImgUrl
        // The request runs on a new thread, and its answer is handled on the main thread, where
        // the screen may be changed.
        ApiClient.retrofit()
                .create(LoginService::class.java)
                .wechatLogin(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Response<Login>> { response ->
                    val login = response.data
                    // Any other code, or missing data, leaves the user on this screen without a
                    // message.
                    if (response.code == 200 && login != null) {
                        // Null fields are saved as empty strings, so an empty token leaves
                        // isLoggedIn false.
                        AccountManager.save(login.token ?: "", login.uid ?: "", login.imId ?: "", login.name ?: "")
                        openMain()
                    }
                }, ErrorIgnorer)
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the sign-in screen, so going back from the main screen does not return
        // to it.
        finish()
    }
}
