/*
 * One profile picture; it is Serializable so a UserInfo holding it can be too.
 */
package com.telbenex.main.common.dtos

import java.io.Serializable

class Picture : Serializable {
    var image: String? = null
}
