/*
 * Its list stays null if the answer carries no list.
 */
package com.telbenex.main.common.dtos

/**
 * Answer of the rank endpoints.
 */
class UserList {
    var list: List<UserInfo>? = null
}
