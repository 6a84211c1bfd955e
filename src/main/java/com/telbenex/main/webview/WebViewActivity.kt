/*
 * Opens the page given by the "url" intent extra in the layout's WebView and keeps every later
 * link navigation inside that same view.
 */
package com.telbenex.main.webview

import android.webkit.WebView
import android.webkit.WebViewClient

import com.telbenex.main.common.activities.BaseActivity
import com.mijian.main.R

import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity : BaseActivity() {

    override
    fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    override
    fun initialize() {
        // Without the extra, no page loads and no client is set.
        if (intent.hasExtra("url")) {
            val url = intent.getStringExtra("url")
            webView.loadUrl(url)
            webView.webViewClient = object : WebViewClient() {
                //覆写shouldOverrideUrlLoading实现内部显示网页
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // 重新设置被改变的URL, 并使之加载到当前WebView, 而不是打开默认浏览器
                    webView.loadUrl(url)
                    // Returning true tells the WebView that the host handled the navigation
                    // itself.
                    return true
                }
            }
        }
    }
}
