package com.zentarix.client.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postVoidValue

/**
 * Web sign-in page of LoginOverWebController: loads the sign-in url in its web view, reports the
 * page's loading to listener (prepared, succeeded, failed) and hands the authorization code of the
 * redirect (its "code" query parameter) with the redirect url to codeHandler.
 */
class LoginPresenter(
    private val listener: CallStatusListener<Void>,
    private val codeHandler: (String, String) -> Unit,
    private val webView: WebView,
    private val userDataCache: UserDataCache
) {

    /** A presenter for a new load of the page, on the same web view, listener and code handler. */
    fun createTfaPresenter(): LoginPresenter = LoginPresenter(listener, codeHandler, webView, userDataCache)

    /** Loads url, with the stored login as its login_hint when there is one. */
    @SuppressLint("SetJavaScriptEnabled")
    fun loadUrl(url: String) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = PageClient()
        val login = userDataCache.login
        val uri = Uri.parse(url)
        webView.loadUrl(
            if (login.isNullOrEmpty() || uri.getQueryParameter("login_hint") != null) url
            else uri.buildUpon().appendQueryParameter("login_hint", login).build().toString()
        )
    }

    /** Shows the web view once its page is loaded (true), hides it otherwise. */
    fun setLoading(loaded: Boolean) {
        webView.visibility = if (loaded) View.VISIBLE else View.INVISIBLE
    }

    /** Signed in: the page stops loading. */
    fun onLoginSucceeded() {
        webView.stopLoading()
    }

    private inner class PageClient : WebViewClient() {
        private var failed = false

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            val code = uri.getQueryParameter("code") ?: return false
            val redirectUri = uri.buildUpon().clearQuery().build().toString()
            codeHandler(code, redirectUri)
            return true
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            failed = false
            listener.postPrepared()
        }

        override fun onPageFinished(view: WebView, url: String?) {
            if (!failed) listener.postVoidValue()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                failed = true
                listener.postError()
            }
        }
    }
}
