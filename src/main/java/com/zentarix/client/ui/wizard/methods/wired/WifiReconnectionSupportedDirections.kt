/*
 * Creates the navigation action to the Wi-Fi reconnection support screen. The only argument is the
 * camera id, stored under the key cameraId, and the data class derives its equality and hash from
 * that id.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2

public class WifiReconnectionSupportedDirections private constructor() {
  private data class ActionToWifiReconnectionSupportedScreen(
    public val cameraId: String,
  ) : NavDirections {
    public override val actionId: Int = ViewIds2.action_to_wifi_reconnection_supported_screen

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("cameraId", this.cameraId)
        return result
      }
  }

  public companion object {
    public fun createAction(cameraId: String): NavDirections =
        ActionToWifiReconnectionSupportedScreen(cameraId)
  }
}
