/*
 * Carries the authorization code that WechatLoginHandler turns into a token.
 */
package unnamed

class WechatAuthEvent(
        val code: String, private val state: String, private val transaction: String
)
