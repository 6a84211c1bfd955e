/*
 * Checks that WebViewActivity loads its "url" extra into R.id.webView and that its WebViewClient
 * keeps followed links inside that same view; the shadow WebView records the last URL loaded.
 */
package com.telbenex.main.webview

import android.content.Intent
import android.webkit.WebView
import com.mijian.main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private fun open(intent: Intent): WebView =
            Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get().findViewById(R.id.webView)

    @Test
    fun loadsUrlAndKeepsLinksInside() {
        val webView = open(Intent().putExtra("url", "http://localhost/help"))
        assertEquals("http://localhost/help", shadowOf(webView).lastLoadedUrl)
        // Returning true means the client handled the link itself, and lastLoadedUrl shows that it
        // loaded it into the view.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "http://localhost/next"))
        assertEquals("http://localhost/next", shadowOf(webView).lastLoadedUrl)

        // Without a "url" extra nothing is loaded.
        assertNull(shadowOf(open(Intent())).lastLoadedUrl)
    }
}
