/*
 * Stand-in for the accessors that the Kotlin Android Extensions plugin generates for
 * layout/activity_webview.xml (the plugin cannot load in kotlin-maven-plugin). stubs/, not the plugin.
 */
package kotlinx.android.synthetic.main.activity_webview

import android.app.Activity
import android.webkit.WebView
import com.mijian.main.R

val Activity.webView: WebView
    get() = findViewById(R.id.webView)
