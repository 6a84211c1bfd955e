/*
 * Data of the answer to MainService.checkUpdate.
 */
package com.telbenex.main.common.dtos

/**
 * Status 1 means a new version can be downloaded from url.
 */
class Update {
    var status: Int = 0
    var url: String? = null
}
