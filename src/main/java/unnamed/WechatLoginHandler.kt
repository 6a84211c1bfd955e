package unnamed

import android.content.Context
import android.text.TextUtils

import com.telbenex.main.accont.wechat.WechatService

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.schedulers.Schedulers

/**
 * 微信登录
 */
class WechatLoginHandler(private val context: Context) : WechatBaseHandler() {
    private val gson: nx
    private val retrofit: Retrofit
    var userInfoCallback: UserInfoCallback? = null
        private set

    init {
        gson = GsonBuilderHelper().build()
        // Retrofit requires the base URL to end with "/" for relative endpoint paths.
        retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("https://api.weixin.qq.com/")
                .build()
    }

    override fun login() {
        // Registering before the request goes out lets the WechatAuthEvent carrying the code reach
        // onEvent.
        EventBusHelper.getInstance().register(this)
        WechatAuthRequester(context, WechatAuthRequester.WechatType.login)
    }

    @akd
    fun onEvent(event: WechatAuthEvent) {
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
                .b(Schedulers.newThread())
                .a(AndroidMainScheduler.get())
                .a({ wxLoginResult ->
                    requestUserInfo(wxLoginResult.accessToken, wxLoginResult.openId)
                }, TokenErrorHandler)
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
                .b(Schedulers.newThread())
                .a(AndroidMainScheduler.get())
                .a({ wechatUserInfo ->
                    wechatUserInfo.setAccessToken(accessToken)
                    // With no callback set, the fetched profile is dropped.
                    userInfoCallback?.onUserInfo(wechatUserInfo)
                }, UserInfoErrorHandler)
    }

    /**
     * When the token request fails, the user info request and the callback are never reached.
     */
    private object TokenErrorHandler : alk<Throwable> {
        override fun call(throwable: Throwable) {
            onError(throwable)
        }

        private fun onError(throwable: Throwable) {

        }
    }

    /**
     * When the profile request fails, the callback is not called.
     */
    private object UserInfoErrorHandler : alk<Throwable> {
        override fun call(throwable: Throwable) {
            onError(throwable)
        }

        private fun onError(throwable: Throwable) {

        }
    }
}
