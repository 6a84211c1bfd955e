package unnamed

/**
 * WechatLoginHandler passes the fetched profile here, with the access token copied into it.
 */
interface UserInfoCallback {
    fun onUserInfo(userInfo: WechatUserInfo)
}
