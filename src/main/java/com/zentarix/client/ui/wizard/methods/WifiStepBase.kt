package com.zentarix.client.ui.wizard.methods

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import com.getoco.cloudclient.R
import com.zentarix.client.ui.wizard.WizardActivity
import com.zentarix.client.ui.wizard.methods.wifi.WifiPasswordCallback
import com.zentarix.client.ui.wizard.methods.wifi.WifiPasswordEnterDialog
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.WifiAccessPoint
import com.zentarix.sdk.network.data.v5.WifiProtection

/**
 * A step that lists Wi-Fi networks for the camera. loadNetworks fills [accessPoints] and the step
 * shows loading, the list, or why there is none. Next takes the network picked in the list, asks
 * for its password when it is protected, and hands it on to onNetworkChosen with its security's code.
 */
abstract class WifiStepBase : WizardActivity(), WifiPasswordCallback {

    /** The networks to choose from; null while not loaded. */
    @JvmField
    protected var accessPoints: List<WifiAccessPoint>? = null

    private lateinit var networkList: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wizard2_wifi_networks)
    }

    override fun initViews() {
        findViewById<View>(R.id.toolbar).visibility = if (hasToolbar()) View.VISIBLE else View.GONE
        setHomeAsUpEnabled(showsBackButton())
        findViewById<TextView>(R.id.message).text = getStepMessage()
        networkList = findViewById(R.id.network_list)
        findViewById<View>(R.id.retry).setOnClickListener { loadNetworks(true) }
        findViewById<View>(R.id.next).setOnClickListener { proceedWithNetwork() }
        loadNetworks(false)
    }

    /** Starts loading the networks; a forced refresh drops the ones shown. */
    protected open fun loadNetworks(forceRefresh: Boolean) {
        if (forceRefresh) accessPoints = null
    }

    protected abstract fun getStepMessage(): String

    protected abstract fun onResult(ssid: String, securityName: String?, password: String)

    protected open fun onNetworkChosen(ssid: String, securityCode: Int, password: String) {
        onResult(ssid, resolveSecurityName(securityCode), password)
    }

    /** The name of the network security with this code. */
    protected fun resolveSecurityName(securityCode: Int): String = WifiProtection.values()[securityCode].name

    protected open fun hasToolbar(): Boolean = false

    protected open fun showsBackButton(): Boolean = false

    protected open fun isNextEnabled(): Boolean = true

    /** Next needs a network picked from the list. */
    protected open fun isSelectionRequired(): Boolean = true

    /** The Wi-Fi steps end here. */
    protected fun finishFlow() {
        finish()
    }

    protected fun getErrorMessage(error: NetworkError): String = describeNetworkError(error)

    protected fun showLoading() {
        show(R.id.progress)
    }

    protected fun showNetworkList() {
        val names = accessPoints.orEmpty().map { it.ssid }
        networkList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, names)
        show(R.id.network_list)
    }

    protected fun showNetworkNotFound(@StringRes titleId: Int, @StringRes messageId: Int) {
        showError(getString(titleId), getString(messageId))
    }

    protected fun showUnknownError(@StringRes titleId: Int, message: String) {
        showError(getString(titleId), message)
    }

    override fun onPasswordEntered(point: WifiAccessPoint, password: CharSequence) {
        onNetworkChosen(point.ssid, (point.protection ?: WifiProtection.NONE).ordinal, password.toString())
    }

    private fun showError(title: String, message: String) {
        findViewById<TextView>(R.id.error_title).text = title
        findViewById<TextView>(R.id.error_message).text = message
        show(R.id.error_panel)
    }

    /** Shows one of the loading, list and error views and updates Next. */
    private fun show(viewId: Int) {
        for (id in intArrayOf(R.id.progress, R.id.network_list, R.id.error_panel)) {
            findViewById<View>(id).visibility = if (id == viewId) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.next).isEnabled = isNextEnabled()
    }

    private fun proceedWithNetwork() {
        val point = accessPoints?.getOrNull(networkList.checkedItemPosition)
        if (point == null) {
            if (!isSelectionRequired()) finishFlow()
        } else if (point.protection == null || point.protection == WifiProtection.NONE) {
            onNetworkChosen(point.ssid, WifiProtection.NONE.ordinal, "")
        } else {
            WifiPasswordEnterDialog.create(point, null).show(supportFragmentManager, "wifi_password")
        }
    }
}
