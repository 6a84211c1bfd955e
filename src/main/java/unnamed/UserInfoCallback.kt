package unnamed

/**
 * WechatLoginHandler passes the fetched profile here, with the access token copied into it, or the
 * error of a failed token or profile request.
 */
interface UserInfoCallback {
    fun onUserInfo(userInfo: WechatUserInfo)

    fun onError(throwable: Throwable)
}
