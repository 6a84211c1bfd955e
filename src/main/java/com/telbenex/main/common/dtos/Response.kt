/*
 * Gson fills it from each answer; data stays null when the answer carries none.
 */
package com.telbenex.main.common.dtos

/**
 * Wrapper of every API answer: a code (200 means success), a message and the typed data.
 */
class Response<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
