/*
 * Its two fields match the account and cid that AVChatActivity.call takes.
 */
package com.telbenex.main.common.dtos

/**
 * The call's cid and the callee's IM account.
 */
class Call {
    var cid: String? = null
    var imId: String? = null
}
