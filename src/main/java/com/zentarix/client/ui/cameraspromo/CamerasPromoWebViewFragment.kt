/*
 * Hosts a WebView that loads the cameras promo page and swaps it for a retry view while the auth
 * state from AuthStateHolder is false. onViewCreated subscribes to that state, wires the retry
 * button and starts the first load. A false state sets pendingLoad, so the next true state reloads
 * the page. For back presses, requestBackPressHandling stores a callback and queries the page
 * through the JavaScript interface named android, and the page answers in onBackPressedCallback.
 * Public actions go through runWhenCreated, so they are dropped while the lifecycle is below
 * CREATED.
 */
package com.zentarix.client.ui.cameraspromo

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.zentarix.client.api.ApiHolder
import com.zentarix.client.databinding.CamerasPromoBinding
import app.weblinks.WebLinkBuilder as PromoUrlBuilder
import com.zentarix.client.state.AuthStateHolder
import com.zentarix.client.utility.cameras.RefreshableScreen
import com.zentarix.client.utility.kt.setVisible
import org.koin.android.ext.android.getKoin
import logging.Logger
import kotlin.LazyThreadSafetyMode

/**
 * Serves as the CamerasPromoView handed to CamerasPromoWebViewClient in loadPromoPage.
 */
@SuppressLint("SetJavaScriptEnabled")
class CamerasPromoWebViewFragment : Fragment(), CamerasPromoView {
    companion object

    private val logger: Logger by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<Logger>()
    }

    /** Функция, принимающая колбэк от WebView о том, доведено ли нажатие кнопи назад в подключенном
     * функционале. Принимает значение handled из промо-страницы. */
    private var backPressedCallback: ((handled: Boolean) -> Unit)? = null

    /**
     * Set when the state turns false and cleared after the reload that the next true state
     * triggers; a true state that follows the initial load in onViewCreated therefore does not
     * load the page twice.
     */
    private var pendingLoad: Boolean = false

    private var binding: CamerasPromoBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the non-null
     * assertion throws.
     */
    private val binding_: CamerasPromoBinding
        get() = binding!!

    /**
     * Runs the operation at once or not at all; nothing is queued for later.
     */
    private fun runWhenCreated(operation: () -> Unit) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            operation()
        }
    }

    private fun applyConnectionState(isConnected: Boolean) {
        if (isConnected) {
            if (pendingLoad) {
                loadPromoPage()
                pendingLoad = false
            }
        } else {
            pendingLoad = true

            binding_.retryButton.setVisible(true)
            binding_.noInternetTextView.setVisible(true)
            binding_.progressBar.setVisible(false)
            binding_.webView.setVisible(false)
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private fun loadPromoPage() = runWhenCreated {
        binding_.webView.webViewClient = CamerasPromoWebViewClient(this)

        binding_.webView.settings.javaScriptEnabled = true

        val promoUrl =
            PromoUrlBuilder(requireContext(), "cameras-promo").withContext().build().let {
                it.toString()
            }

        // Only the log uses the decoded form, mapped through secretKeeper when ApiHolder provides
        // one; the WebView loads the undecoded URL.
        val promoDecodedUri: String = Uri.decode(promoUrl)

        ApiHolder.get(this).secretKeeper?.map(promoDecodedUri)?.let {
            logger.info("URL wanted, started from: $it")
        } ?: logger.info("URL wanted, started from: $promoDecodedUri")

        binding_.webView.loadUrl(promoUrl)

        binding_.progressBar.setVisible(true)
        binding_.webView.setVisible(true)
        binding_.retryButton.setVisible(false)
        binding_.noInternetTextView.setVisible(false)
        binding_.webView.addJavascriptInterface(this@CamerasPromoWebViewFragment, "android")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null states are ignored, and each non-null value goes to applyConnectionState.
        AuthStateHolder.getAuthState().observe(viewLifecycleOwner) {
            it?.also {
                applyConnectionState(it)
            }
        }

        binding!!.retryButton.setOnClickListener { onRetryClicked() }

        // The page loads here whatever the current auth state is; a false value delivered later
        // hides it and marks it pending.
        loadPromoPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = CamerasPromoBinding.inflate(inflater, container, false)

        return binding_.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // After this point the binding is gone, so only null-safe access works, as hideProgress
        // uses.
        binding = null
    }


    override fun hideProgress() {
        runWhenCreated { binding?.progressBar?.setVisible(false) }
    }

    /** Запрос обработки нажатия кнопи выхода из текущей страницы в WebView */
    fun requestBackPressHandling(
        callback: (handled: Boolean) -> Unit
    ) = runWhenCreated {
        // Сохраняем ссылку на колбэк, чтобы потом принять его в @JavascriptInterface onBackPressedCallback
        this.backPressedCallback = callback

        // The script passes the page function's result back, or false when the page defines no
        // such function, so a page without the handler reports false.
        binding_.webView.loadUrl(
            """javascript:android.onBackPressedCallback(
            typeof $PROMO_JS_BACK_BUTTON_HANDLING_FUNC === "function" ? $PROMO_JS_BACK_BUTTON_HANDLING_FUNC() : false)"""
        )
    }

    @JavascriptInterface
    fun onBackPressedCallback(handled: Boolean) = runWhenCreated {
        logger.info("JS returned onBackPressed, isHandled: $handled")
        this.backPressedCallback?.invoke(handled)
    }


    override fun onRetryClicked() = runWhenCreated {
        // Reloads only when the current auth value is exactly true; null or false shows the retry
        // view again and keeps the load pending.
        if (AuthStateHolder.getAuthState().value == true) {
            loadPromoPage()
        } else {
            applyConnectionState(false)
        }
    }

    /**
     * A URL that no app can handle (ActivityNotFoundException) is only logged.
     */
    override fun openExternalUrl(url: String) = runWhenCreated {
        try {
            activity?.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            )
        } catch (e: ActivityNotFoundException) {
            logger.info("No app can open URL: $url")
        }
    }

    /**
     * Does nothing when the host activity is not a RefreshableScreen.
     */
    override fun refreshCamerasList() = runWhenCreated {
        (activity as? RefreshableScreen)?.refreshList()
    }
}

/**
 * Name of the optional page function that requestBackPressHandling checks and calls.
 */
private const val PROMO_JS_BACK_BUTTON_HANDLING_FUNC: String =
    "window._ivHandleMobileBackButtonPressed"
