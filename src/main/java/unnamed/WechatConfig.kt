/*
 * Holds the app id and secret that the auth request and token call read.
 */
package unnamed

object WechatConfig {
    /**
     * AppID，对应微信开放平台中的AppID
     */
    val appId = "YOUR_WECHAT_APP_ID"
    /**
     * 用于获取access_token的接口调用凭证, 对应微信开放平台中的AppSecret
     */
    val appSecret = "YOUR_WECHAT_APP_SECRET"
}
