package com.zentarix.client.ui.cameraspromo

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView client of the cameras promo page: reports the end of loading, and hands links to other
 * hosts to the view to open outside the app; links on the promo page's own host stay in the
 * WebView.
 */
class CamerasPromoWebViewClient(private val view: CamerasPromoView) : WebViewClient() {

    override fun onPageFinished(webView: WebView, url: String?) {
        super.onPageFinished(webView, url)
        view.hideProgress()
    }

    override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
        val target = request.url
        val current = webView.url?.let { Uri.parse(it) }
        if (current != null && target.host != null && target.host != current.host) {
            view.openExternalUrl(target.toString())
            return true
        }
        return false
    }
}
