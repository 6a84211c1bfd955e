/*
 * Wrapper around a single call cid.
 */
package com.telbenex.main.common.dtos

class QueryCid {
    var cid: String? = null
}
