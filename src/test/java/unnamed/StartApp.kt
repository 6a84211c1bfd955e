/*
 * Runs the full sign-in once and saves a picture of the result: a click on the WeChat button in
 * LoginActivity starts an activity, launchStarted builds it, its sign-in starts MainActivity,
 * which is built in turn, and once the feed has items the window is drawn into a bitmap. Native
 * graphics mode makes draw produce real pixels.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.View
import com.mijian.main.R
import com.telbenex.main.login.activities.LoginActivity
import com.telbenex.main.main.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): runs the app as its host does here, against the server stand-in:
 * the sign-in screen, WeChat sign-in through the stand-ins, then the main screen, saved as a PNG.
 * Left out of the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = Host.startServer()
        println("server stand-in at " + server.baseUrl())
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.wechat_login).performClick()
        // Builds the activity the button started; its sign-in later starts MainActivity, which the
        // wait below detects.
        Host.launchStarted()
        Host.waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val main = Host.launchStarted() as MainActivity
        // The first RecyclerView in the main screen, the video feed.
        val feed = main.findViewById<RecyclerView>(R.id.recycler_view)
        Host.waitFor { feed.adapter!!.itemCount > 0 }

        val root = main.window.decorView
        // The decor view's size comes from the layout done in setup; its width and height must be
        // above zero for createBitmap to work.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is resolved against the working directory; for PNG the quality of 100 is
        // ignored, as the format is lossless.
        val file = File("target/main-screen.png").absoluteFile
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity showing; screen saved to " + file)
        server.stop()
    }
}
