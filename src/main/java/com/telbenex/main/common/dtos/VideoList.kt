/*
 * One page of videos; nextKey is read from the JSON key next_key.
 */
package com.telbenex.main.common.dtos

import com.google.gson.annotations.SerializedName

class VideoList {
    var list: List<Video>? = null
    @SerializedName("next_key")
    var nextKey: String? = null
}
