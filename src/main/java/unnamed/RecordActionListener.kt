/*
 * Reports a long press on a call record, passing the record itself.
 */
package unnamed

import com.telbenex.main.common.dtos.VideoRecord

interface RecordActionListener {
    fun onRecordLongClick(videoRecord: VideoRecord)
}
