/*
 * One page of call records, with the JSON key next_key read into nextKey.
 */
package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

class VideoRecordList {
    var list: List<VideoRecord>? = null
    @SerializedName("next_key")
    var nextKey: String? = null
}
