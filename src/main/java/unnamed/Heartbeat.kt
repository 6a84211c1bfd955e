/*
 * Sends the account token to the server as a short series of heartbeats on the main looper. The
 * first is sent 10 s after start. After a 200 reply the next is scheduled 20 s later, and after a
 * second 200 one more follows 10 s later. A third success schedules nothing more, and an error or
 * non-200 reply ends the series at once.
 */
package unnamed

import android.os.Handler
import android.os.Looper

import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.main.services.MainService

import java.util.TreeMap

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class Heartbeat {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Counts successful replies and selects the next delay: 0 gives 20 s, 1 gives 10 s, and
     * anything higher gives none.
     */
    private var retryCount = 0

    fun start() {
        scheduleHeartbeat(10 * 1000)
    }

    private fun scheduleHeartbeat(delay: Long) {
        handler.postDelayed({
            sendHeartbeat()
        }, delay)
    }

    private fun sendHeartbeat() {
        val params = TreeMap<String, String>()
        params.put("token", AccountManager.getToken())
        ApiClient.retrofit().create(MainService::class.java)
                .sendMsg(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Response<Data>> {
                    if (it.code == 200) {
                        if (retryCount == 0) {
                            scheduleHeartbeat(20 * 1000)
                        } else if (retryCount == 1) {
                            scheduleHeartbeat(10 * 1000)
                        }
                        retryCount++
                    }
                }, IgnoreErrorAction)

    }

    // Errors of the heartbeat request are ignored
    object IgnoreErrorAction : Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        fun onError(e: Throwable) {

        }
    }
}
