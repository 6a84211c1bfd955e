/*
 * Hands one user's NIM profile to its receiver.
 */
package unnamed

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

interface NimUserInfoCallback {
    fun onUserInfo(userInfo: NimUserInfo)
}
