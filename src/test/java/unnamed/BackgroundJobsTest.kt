/*
 * Runs the heartbeat timer and the network quality detector against the local server. Heartbeats
 * are counted on the server, while time on the paused main looper is moved by hand with idleFor;
 * network scores are read from NetworkDetector and from the shared preferences it writes.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import com.netease.nimlib.sdk.avchat.AVChatNetDetector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.ServerSocket
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private val server = Host.startServer()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    @Test
    fun heartbeatAtTenThirtyAndFortySecondsThenStops() {
        Host.signIn(server)
        Heartbeat().start()
        val looper = shadowOf(Looper.getMainLooper())
        // At 9.9 seconds nothing has been sent; the real-time settle gives any early request the
        // chance to reach the server.
        looper.idleFor(Duration.ofMillis(9900))
        Host.settle(300)
        assertEquals(0, server.heartbeats())
        // Each pair moves the clock on by wait milliseconds: 100 ms reaches 10 s for the first
        // beat, 20 s more reaches 30 s for the second, 10 s more reaches 40 s for the third.
        for ((wait, count) in listOf(100L to 1, 20000L to 2, 10000L to 3)) {
            looper.idleFor(Duration.ofMillis(wait))
            Host.waitFor { server.heartbeats() == count }
            // the answer schedules the next one: let it arrive before time moves on
            Host.settle(300)
        }
        // Five further minutes bring no fourth beat, so the timer stops after three.
        looper.idleFor(Duration.ofMinutes(5))
        Host.settle(300)
        assertEquals(3, server.heartbeats())
    }

    @Test
    fun networkScoreFollowsMeasuredQuality() {
        // Nothing listens on the borrowed port, so the measurement fails and the score drops to 1.
        val closedPort = ServerSocket(0).use { it.localPort }
        AVChatNetDetector.setTarget("127.0.0.1", closedPort)
        NetworkDetector.startDetect(context)
        Host.waitFor { NetworkDetector.getNetworkScore(context) == 1 }

        val url = URL(server.baseUrl())
        // Measuring against the live server gives the top score, 3, which is also stored under
        // "net_mobile".
        AVChatNetDetector.setTarget(url.host, url.port)
        NetworkDetector.startDetect(context)
        Host.waitFor { NetworkDetector.getNetworkScore(context) == 3 }
        assertEquals(3, SharedPrefs.preferences(context).getInt("net_mobile", 0))

        // wifi still associating, with no BSSID yet
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING))
        shadowOf(context.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(WifiInfo.Builder().build())
        // With wifi only connecting and an empty WifiInfo, the score read is still 3, the value
        // measured before.
        assertEquals(3, NetworkDetector.getNetworkScore(context))
    }
}
