/*
 * Sends a WeChat authorization request as soon as it is built. Construction registers the app id
 * and sends a SendAuth request for the userinfo scope.
 */
package unnamed

import android.content.Context

import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory

internal class WechatAuthRequester(
        context: Context,
        wechatType: WechatType
) {

    private val api: IWXAPI = WXAPIFactory.createWXAPI(context, WechatConfig.appId)

    init {
        api.registerApp(WechatConfig.appId)
        sendAuthRequest(wechatType.eventName)
    }

    /**
     * 发起获取code的请求
     */
    private fun sendAuthRequest(eventName: String) {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "none"
        // For login this is wxSendAuthCode, then "|", then the current time in milliseconds.
        req.transaction = eventName + "|" + System.currentTimeMillis()
        api.sendReq(req)
    }

    enum class WechatType private constructor(val eventName: String) {
        login("wxSendAuthCode"),
        bind("wxBindResp")
    }
}
