/*
 * One feed entry: the video, its author and the cover shown for it.
 */
package com.telbenex.main.common.dtos

class Video {
    var videoId: String? = null
    var uid: String? = null
    var name: String? = null
    var avatar: String? = null
    var coverUrl: String? = null
    var likeNum: Int = 0
}
