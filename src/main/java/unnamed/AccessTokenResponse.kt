package unnamed

/**
 * Both fields may be null; requestUserInfo skips the profile call in that case.
 */
open class AccessTokenResponse {
    /**
     * 接口调用凭证
     */
    @or(a = "access_token")
    val accessToken: String? = null

    /**
     * 用户标识
     */
    @or(a = "openid")
    val openId: String? = null
}
