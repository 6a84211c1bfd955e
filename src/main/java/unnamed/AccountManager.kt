/*
 * Keeps the signed-in account's token, uid, IM account and nickname under fixed keys in the
 * SharedPreferences given by SharedPrefs. Every getter reads the preferences afresh and gives an
 * empty string when a key is missing, so callers never get null.
 */
package unnamed

import android.content.SharedPreferences

/**
 * The signed-in account, kept in SharedPreferences. The sign-in writes it with save, logout clears
 * it.
 */
object AccountManager {
    private const val KEY_TOKEN = "token"
    private const val KEY_UID = "uid"
    private const val KEY_IM_ACCOUNT = "im_account"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_HIDE_NOTICE = "hide_notice"

    val instance: AccountManager
        get() = this

    private fun prefs(): SharedPreferences = SharedPrefs.preferences(MainApplication.instance)

    fun getToken(): String = prefs().getString(KEY_TOKEN, "") ?: ""

    fun getUid(): String = prefs().getString(KEY_UID, "") ?: ""

    fun getImAccount(): String = prefs().getString(KEY_IM_ACCOUNT, "") ?: ""

    fun getNickname(): String = prefs().getString(KEY_NICKNAME, "") ?: ""

    /**
     * Signed in means a non-empty token; saving an empty token leaves this false.
     */
    fun isLoggedIn(): Boolean = getToken().isNotEmpty()

    fun shouldHideNotice(): Boolean = prefs().getBoolean(KEY_HIDE_NOTICE, false)

    fun save(token: String, uid: String, imAccount: String, nickname: String) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // isLoggedIn sees the new token immediately.
        prefs().edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_UID, uid)
                .putString(KEY_IM_ACCOUNT, imAccount)
                .putString(KEY_NICKNAME, nickname)
                .apply()
    }

    /**
     * The hide-notice flag is not removed, so it survives a clear.
     */
    fun clear() {
        prefs().edit()
                .remove(KEY_TOKEN)
                .remove(KEY_UID)
                .remove(KEY_IM_ACCOUNT)
                .remove(KEY_NICKNAME)
                .apply()
    }
}
