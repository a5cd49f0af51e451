/*
 * Builds the navigation actions that lead into the Wi-Fi reconnection flow. The companion's
 * factories return NavDirections that a NavController can navigate with: either a bare default
 * action, or an action that carries the camera id and an optional model id in its argument Bundle.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2

public class WifiReconnectionFlowDirections private constructor() {
  public companion object {
    public fun defaultAction(): NavDirections = ActionOnlyNavDirections(ViewIds2.action_default)

    public fun createAction(cameraId: String, cameraModelId: String?): NavDirections =
        ActionToWifiReconnectionFlow(cameraId, cameraModelId)
  }

  private class ActionToWifiReconnectionFlow(
    private val cameraId: String,
    private val cameraModelId: String?,
  ) : NavDirections {
    public override val actionId: Int = ViewIds2.action_to_wifi_reconnection_flow

    /**
     * A fresh Bundle is built on every read. cameraModelId is stored even when it is null, so the
     * key is always present and the receiving side reads an explicit null instead of a missing
     * entry.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("cameraId", this.cameraId)
        result.putString("cameraModelId", this.cameraModelId)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionToWifiReconnectionFlow) return false
      if (cameraId != other.cameraId) return false
      if (cameraModelId != other.cameraModelId) return false
      return true
    }

    /**
     * Combines both fields with the multiplier 31 and counts a null model id as 0, so actions that
     * are equal by equals also hash alike. For example, a cameraId hashing to h with no model id
     * gives 31 * h.
     */
    public override fun hashCode(): Int {
      var result = cameraId.hashCode()
      result = 31 * result + (cameraModelId?.hashCode() ?: 0)
      return result
    }

    public override fun toString(): String = "ActionToWifiReconnectionFlow(cameraId=${cameraId}, cameraModelId=${cameraModelId})"
  }
}
