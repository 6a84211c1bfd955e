/*
 * Passes straight through to AccountManager and asks it again on every call.
 */
package unnamed

object CurrentUser {
    /**
     * The signed-in user's own IM account.
     */
    @JvmStatic
    fun getAccount(): String = AccountManager.getImAccount()
}
