package unnamed

import android.content.Context
import android.text.TextUtils

import com.telbenex.main.accont.wechat.WechatService

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 微信登录
 */
class WechatLoginHandler(private val context: Context) : WechatBaseHandler() {
    private val gson: Gson
    private val retrofit: Retrofit
    var userInfoCallback: UserInfoCallback? = null
        private set

    init {
        gson = GsonBuilder().create()
        // Retrofit requires the base URL to end with "/" for relative endpoint paths. The setting
        // "wechat.api.url" (a system property) points it elsewhere.
        retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty("wechat.api.url", "https://api.weixin.qq.com/"))
                .build()
    }

    override fun login() {
        // Registering before the request goes out lets the WechatAuthEvent carrying the code reach
        // onEvent. A repeated login keeps the one registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        WechatAuthRequester(context, WechatAuthRequester.WechatType.login)
    }

    @Subscribe
    fun onEvent(event: WechatAuthEvent) {
        EventBus.getDefault().unregister(this)
        // An event with a null or empty code is ignored, so no token request is made.
        if (!TextUtils.isEmpty(event.code)) {
            requestAccessToken(event.code)
        }
    }

    override fun setCallback(usrInfoCallback: UserInfoCallback) {
        userInfoCallback = usrInfoCallback
    }

    private fun requestAccessToken(code: String) {
        // Exchanges the code for access_token and openid; the AppSecret is sent along with the
        // code.
        retrofit.create(WechatService::class.java).getWechatToken(WechatConfig.appId, code, WechatConfig.appSecret)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ wxLoginResult ->
                    requestUserInfo(wxLoginResult.accessToken, wxLoginResult.openId)
                }, TokenErrorHandler())
    }

    /**
     * Public so a stored token can be used directly; returns without a request if either value is
     * null.
     */
    fun requestUserInfo(accessToken: String?, openId: String?) {
        if (accessToken == null || openId == null) {
            return
        }
        retrofit.create(WechatService::class.java).getWechatUserInfo(accessToken, openId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ wechatUserInfo ->
                    wechatUserInfo.setAccessToken(accessToken)
                    // With no callback set, the fetched profile is dropped.
                    userInfoCallback?.onUserInfo(wechatUserInfo)
                }, UserInfoErrorHandler())
    }

    /**
     * When the token request fails, the user info request is never reached; the callback gets the
     * error.
     */
    private inner class TokenErrorHandler : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            onError(throwable)
        }

        private fun onError(throwable: Throwable) {
            userInfoCallback?.onError(throwable)
        }
    }

    /**
     * When the profile request fails, the callback gets the error.
     */
    private inner class UserInfoErrorHandler : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            onError(throwable)
        }

        private fun onError(throwable: Throwable) {
            userInfoCallback?.onError(throwable)
        }
    }
}
