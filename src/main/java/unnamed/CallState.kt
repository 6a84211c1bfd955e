/*
 * Three call states, and all of them count as video states, so isVideoState is false only for
 * null.
 */
package unnamed

enum class CallState {
    OUTGOING_VIDEO_CALLING,
    INCOMING_VIDEO_CALLING,
    VIDEO;

    companion object {
        @JvmStatic
        fun isVideoState(state: CallState?): Boolean {
            return state == OUTGOING_VIDEO_CALLING || state == INCOMING_VIDEO_CALLING || state == VIDEO
        }
    }
}
