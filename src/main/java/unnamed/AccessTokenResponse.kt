/*
 * Gson fills these from the token reply; a field stays null when its key is absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

open class AccessTokenResponse {
    /**
     * 接口调用凭证
     */
    @SerializedName("access_token")
    val accessToken: String? = null

    /**
     * 用户标识
     */
    @SerializedName("openid")
    val openId: String? = null
}
