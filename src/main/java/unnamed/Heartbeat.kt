package unnamed

import android.os.Handler
import android.os.Looper

import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.main.services.MainService

import java.util.TreeMap

import rx.schedulers.Schedulers

class Heartbeat {
    private val handler = Handler(Looper.getMainLooper())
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
        params.put("token", AccountManager.token())
        ApiClient.retrofit().create(MainService::class.java)
                .sendMsg(params)
                .b(Schedulers.newThread())
                .a(akz.a())
                .a(alk<Response<Data>> {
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
    object IgnoreErrorAction : alk<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        fun onError(e: Throwable) {

        }
    }
}
