/*
 * Shows a title and loads a page in a WebView. Both values come from the intent extras that start
 * writes, and tapping the back row closes the screen.
 */
package com.mobile.common.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.mobile.base.activity.BaseMvcActivity
import com.mobile.common.R

/**
 * 网页
 */
class WebActivity : BaseMvcActivity() {

    override fun getRootLayoutResID(): Int {
        return R.layout.activity_web_layout
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(R.id.title_view).text = intent.getStringExtra("title")
        val webView = findViewById<WebView>(R.id.web_view)
        // A WebViewClient is set so that link taps load inside this WebView instead of being
        // handed to an outside browser.
        webView.webViewClient = WebViewClient()
        // A missing url extra loads an empty string instead of passing null to loadUrl.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun setListener() {
        super.setListener()
        setOnClick(R.id.back_layout) {
            finish()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    companion object {
        fun start(context: Context, url: String, title: String) {
            // These extra keys must match the ones that initView reads.
            context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", url).putExtra("title", title))
        }
    }
}
