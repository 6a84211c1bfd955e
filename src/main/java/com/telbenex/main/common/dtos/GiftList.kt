/*
 * Data of the gifts endpoint; list stays null if the answer has none.
 */
package com.telbenex.main.common.dtos

class GiftList {
    var list: List<Gift>? = null
}
