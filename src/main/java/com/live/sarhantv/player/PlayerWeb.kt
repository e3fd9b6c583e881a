/*
 * Loads the url from the "lnk" extra into a WebView with JavaScript on; setting a plain
 * WebViewClient makes followed links load in this same view.
 */
package com.live.sarhantv.player

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.live.sarhantv.R

/**
 * Shows the "lnk" page full screen; links open inside the same WebView.
 */
class PlayerWeb : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_web)
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // The extra must be present, since the !! throws when it is missing.
        webView.loadUrl(intent.getStringExtra("lnk")!!)
    }
}
