/*
 * Shows a single URL in a WebView under a toolbar title, both taken from intent extras. onCreate
 * inflates the binding before setupWebView, which reads the arguments, configures the settings,
 * attaches two clients and starts the load. Both clients drive one flipper that swaps between a
 * loading view and the page. Load errors are only logged. openUrl builds the launching intent, and
 * back simply closes the screen.
 */
package com.zentarix.client.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zentarix.client.utility.AppUtils
import app.ui.binding.WebViewBinding
import org.koin.android.ext.android.inject

/**
 * Controller for showing WebView with some HTML content.
 */
class WebViewController : ToolbarActivity() {

    /**
     * Assigned in onCreate before setupWebView, which every callback below relies on.
     */
    private lateinit var binding: WebViewBinding

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        AppUtils.ScreenOrientation.forceLandscape(this)
        AppUtils.ScreenOrientation.forcePortrait(this)

        setupToolbar()

        // Requires extras on the intent, otherwise the non-null assertion throws; openUrl always
        // supplies them.
        WebViewControllerArgs.fromBundle(intent.extras!!).run {
            setTitle(titleId)

            val webSettings = binding.webView.settings
            // Enables JavaScript and DOM storage, fits wide pages to the screen width, and allows
            // pinch zoom without on-screen zoom buttons.
            webSettings.apply {
                javaScriptEnabled = true

                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true

                loadWithOverviewMode = true
                useWideViewPort = true

                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
            }

            // The clients are attached before loadUrl, so the first page start and progress events
            // reach them.
            with(binding.webView) {
                webChromeClient = ProgressChromeClient()
                webViewClient = PageClient()

                // load content
                loadUrl(this@run.url)
            }

            // Shows the loading view immediately, before any client callback arrives.
            setLoadingVisible(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.info(null)

        binding = WebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupWebView()
    }

    private fun closeScreen() {
        finish()
    }

    private fun setLoadingVisible(isVisible: Boolean) {
        // Child 0 is the loading view and child 1 the content; for example, true selects 0.
        binding.contentFlipper.displayedChild = if (!isVisible) 1 else 0
    }

    inner class PageClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
            setLoadingVisible(true)
        }

        override fun onPageFinished(view: WebView?, url: String) {
            setLoadingVisible(false)
        }

        /**
         * HTTP error responses are logged only, and the page stays as the WebView rendered it.
         */
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            Log.e("Webview", "$errorResponse")
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            Log.e("Webview", "$error")
        }

        /**
         * The base WebViewClient implementation cancels the load on an SSL error; the error is
         * then logged.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            Log.e("Webview", "$error")
        }
    }

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Any progress below 100, such as 45, keeps the loading view, while 100 shows the
            // content. Since PageClient also toggles the flipper, whichever callback runs last
            // decides what is shown.
            val isLoading = newProgress != 100
            setLoadingVisible(isLoading)

            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * Finishes the screen directly instead of stepping back through the WebView's history.
     */
    override fun onBackPressed() {
        closeScreen()
    }

    companion object {
        /** Opens url in this screen with titleId as its title (the arguments WebViewControllerArgs reads). */
        @JvmStatic
        fun openUrl(context: android.content.Context, url: String, @androidx.annotation.StringRes titleId: Int) {
            val intent = android.content.Intent(context, WebViewController::class.java)
            intent.putExtras(androidx.core.os.bundleOf("url" to url, "titleId" to titleId))
            context.startActivity(intent)
        }
    }
}
