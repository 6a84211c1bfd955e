/*
 * A catalogue gift, named by gid, with its price.
 */
package com.telbenex.main.common.dtos

class Gift {
    var gid: String? = null
    /**
     * In hundredths of a yuan.
     */
    var money: Int = 0
}
