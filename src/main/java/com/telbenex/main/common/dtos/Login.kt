/*
 * LoginActivity saves these four values through AccountManager.save, with nulls saved as empty
 * strings.
 */
package com.telbenex.main.common.dtos

/**
 * The sign-in's answer: the session token and the account it belongs to.
 */
class Login {
    var token: String? = null
    var uid: String? = null
    var imId: String? = null
    var name: String? = null
}
