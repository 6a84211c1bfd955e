/*
 * One entry of the call history: the call's cid, the other user's uid, name and avatar, an int
 * connected flag, and the call's length and time.
 */
package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

class VideoRecord {
    @SerializedName("cid")
    var cId: String? = null
    var uid: String? = null
    var name: String? = null
    var avatar: String? = null
    var isConnected: Int = 0
    /**
     * Length of the call, in seconds.
     */
    var telTime: Long = 0
    /**
     * Time of the call, in seconds since the epoch.
     */
    var callTime: Long = 0
}
