/*
 * Runs a network probe through AVChatNetDetector and folds packet loss, jitter and average latency
 * into a score from 1 to 3. The score is stored in shared preferences under a key for each
 * network: the Wi-Fi BSSID with colons removed, or "mobile" otherwise. getNetworkScore reads the
 * score for the current network and returns 0 when none is stored. Only one probe runs at a time.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.text.TextUtils

import com.netease.nimlib.sdk.avchat.AVChatNetDetectCallback
import com.netease.nimlib.sdk.avchat.AVChatNetDetector

object NetworkDetector {
    /**
     * Id of the probe currently running. Starting a new probe stops the previous one.
     */
    private var detectId: String? = null

    fun startDetect(context: Context) {
        if (!TextUtils.isEmpty(detectId)) {
            AVChatNetDetector.stopNetDetect(detectId)
        }
        detectId = AVChatNetDetector.startNetDetect(AVChatNetDetectCallback { _, status, packetLoss, minLatency, maxLatency, avgLatency, jitter, e ->

            // Weighted quality of the network: 3 is best, 1 is worst
            val avgPktLossWeight = packetLoss / 20.0
            val avgJitterWeight = jitter / 150.0
            val avgLatencyWeight = avgLatency / 1200.0
            val weight = avgPktLossWeight * 0.5 + avgLatencyWeight * 0.25 + avgJitterWeight * 0.25
            // The last branch is reached only when weight is NaN, since every comparison with NaN
            // is false. That yields 0.
            val score = if (weight <= 0.2625) {
                3
            } else if (weight <= 0.55) {
                2
            } else if (weight <= 1) {
                1
            } else if (weight > 1) {
                1
            } else {
                0
            }
            // The key is computed when the result arrives, so the score is filed under whichever
            // network is active at that moment.
            SharedPrefs.putInt(context, getNetworkKey(context), score)

        })
    }

    fun getNetworkScore(context: Context): Int {
        val prefs = SharedPrefs.preferences(context)
        return prefs.getInt(getNetworkKey(context), 0)
    }

    private fun getNetworkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        if (networkInfo != null) {
            when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> {
                    val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val info = wifiManager.connectionInfo
                    // No BSSID yet while associating: counted as "mobile", like any other case.
                    if (info?.bssid != null) {
                        return info.bssid.replace(":", "")
                    }
                }
                ConnectivityManager.TYPE_MOBILE -> return "mobile"
                else -> return "mobile"
            }
        }
        return "mobile"
    }

    private fun getNetworkKey(context: Context): String {
        return "net_" + getNetworkType(context)
    }

}
