/*
 * Base for WeChat sign-in handlers: starting sign-in, and setting where the user info is
 * delivered.
 */
package unnamed

abstract class WechatBaseHandler {
    abstract fun login()

    abstract fun setCallback(usrInfoCallback: UserInfoCallback)
}
