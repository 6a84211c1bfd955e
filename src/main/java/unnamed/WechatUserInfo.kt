/*
 * Maps WeChat's user-info JSON onto fields, using SerializedName wherever the JSON key differs.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * WeChat's sns/userinfo answer; the access token it was fetched with is copied in afterwards.
 */
class WechatUserInfo {
    @SerializedName("openid")
    val openId: String? = null

    @SerializedName("unionid")
    val unionId: String? = null

    val nickname: String? = null

    val sex: Int = 0

    @SerializedName("headimgurl")
    val headImgUrl: String? = null

    /**
     * Transient fields are skipped by Gson in both directions, so the token is only ever set
     * through setAccessToken.
     */
    @Transient
    private var accessToken: String? = null

    fun setAccessToken(accessToken: String) {
        this.accessToken = accessToken
    }

    fun getAccessToken(): String? = accessToken
}
