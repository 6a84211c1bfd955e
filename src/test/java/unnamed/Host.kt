/*
 * Shared helpers for the Robolectric tests, driving the paused main looper from the test thread
 * while HTTP requests run on other threads. startServer comes first and points ApiClient and the
 * other settings at the server through system properties; signIn then talks to the server over
 * plain HTTP and saves the answer in AccountManager. waitFor and settle alternate looper work with
 * real sleeps so background answers can be delivered to the main thread, and started and
 * launchStarted pop the shadow application's queue of started intents.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ApiServerStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Plays the app's host in tests and runs: starts the server stand-in with the settings pointing at
 * it, runs the main looper until something happens, and launches the activities the app starts.
 */
object Host {

    fun startServer(): ApiServerStandIn {
        // The server serves the data in the given JSON resource path.
        val server = ApiServerStandIn.start("stubs/standin/server-data.json")
        val url = URL(server.baseUrl())
        System.setProperty(ApiClient.BASE_URL_SETTING, server.baseUrl())
        System.setProperty("wechat.api.url", server.baseUrl())
        System.setProperty("netdetect.target", "${url.host}:${url.port}")
        return server
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
        // The deadline uses the wall clock, not the looper's clock, so the 10 ms that idleFor adds
        // per round does not consume the timeout.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The condition is checked after every round, so it can only time out after a round in
            // which the condition was still false.
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // A real sleep lets background threads make progress between rounds.
            Thread.sleep(10)
        }
    }

    /** Lets background requests finish without waiting for anything in particular. */
    fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // idle() runs only tasks that are due now, without moving the clock, so delayed tasks
            // stay pending.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The next activity the app started, which must be of this type. */
    fun started(type: Class<*>): Intent {
        // Pops the intent from the queue, so consecutive calls see starts in order; if nothing was
        // started the intent is null and the component access throws.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    /** Launches the activity that the app started last, as the system would. */
    fun launchStarted(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // Built with the started intent itself, so the activity receives its extras.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Signs the WeChat account in through the stand-ins' HTTP API and keeps the account. */
    fun signIn(server: ApiServerStandIn, account: String = "wxid_local"): JsonObject {
        val base = server.baseUrl()
        // The code joins the account with a hex nanoTime, so each sign-in uses a fresh code; the
        // server exchanges it for an openid and access token.
        val token = get("${base}sns/oauth2/access_token?appid=${WechatConfig.appId}&secret=${WechatConfig.appSecret}" +
                "&code=$account-${java.lang.Long.toHexString(System.nanoTime())}&grant_type=authorization_code")
        // The login posts the openid and token with the account as nickname; token, uid, imId and
        // name from the answer are then saved.
        val login = post("${base}api/v1.0/user/wxlogin", "{\"openid\":\"${token["openid"].asString}\"," +
                "\"access_token\":\"${token["access_token"].asString}\",\"nickname\":\"$account\"}")["data"].asJsonObject
        AccountManager.save(login["token"].asString, login["uid"].asString, login["imId"].asString, login["name"].asString)
        return login
    }

    fun post(url: String, json: String): JsonObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        // The body is written with the platform default charset; an error status makes inputStream
        // throw an IOException.
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.inputStream.use { JsonParser.parseReader(it.reader()).asJsonObject }
    }

    private fun get(url: String): JsonObject {
        return URL(url).openStream().use { JsonParser.parseReader(it.reader()).asJsonObject }
    }
}
