/*
 * A user's profile, filled by Gson field by field. Counts and age arrive as strings, while the
 * flags and gender arrive as ints.
 */
package com.telbenex.main.common.dtos

import java.io.Serializable

/**
 * A user's profile. It is Serializable so it can be passed to a fragment in its arguments.
 */
class UserInfo : Serializable {
    var uid: String? = null
    var imId: String? = null
    var name: String? = null
    var avatar: String? = null
    var age: String? = null
    var constellation: String? = null
    var description: String? = null
    var onlyId: String? = null
    var followNum: String? = null
    var followedNum: String? = null
    var gender: Int = 0
    /**
     * In hundredths of a yuan.
     */
    var balance: Float = 0f
    /**
     * isCharge, isQuiet, isBusy and isAuth are int flags, kept as the server sends them.
     */
    var isCharge: Int = 0
    var isQuiet: Int = 0
    var isBusy: Int = 0
    var isAuth: Int = 0
    var picList: List<Picture>? = null
}
