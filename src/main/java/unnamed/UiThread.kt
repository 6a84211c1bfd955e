/*
 * Queues an action on the main looper; even when posted from the main thread, it runs later rather
 * than at once.
 */
package unnamed

import android.os.Handler
import android.os.Looper

object UiThread {
    private val handler = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) {
        handler.post(action)
    }
}
