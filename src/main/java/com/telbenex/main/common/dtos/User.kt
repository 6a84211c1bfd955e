/*
 * Data of the user search: only the found user's uid.
 */
package com.telbenex.main.common.dtos

class User {
    var uid: String? = null
}
