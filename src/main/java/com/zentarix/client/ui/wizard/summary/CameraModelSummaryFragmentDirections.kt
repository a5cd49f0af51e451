/*
 * Builds the NavDirections for the two actions that leave the summary screen. The wireless action
 * carries no arguments. The wired action packs the connection type and device id into a fresh
 * Bundle each time arguments is read.
 */
package com.zentarix.client.ui.wizard.summary

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import java.io.Serializable

class CameraModelSummaryFragmentDirections private constructor() {
  companion object {
    fun actionToWirelessConnection(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_wireless_connection)

    fun actionToWiredConnectionFlow(connectionType: WiredCameraConnectionType,
        deviceId: String?): NavDirections = ActionToWiredConnectionFlow(connectionType, deviceId)
  }

  private data class ActionToWiredConnectionFlow(
    val connectionType: WiredCameraConnectionType,
    val deviceId: String?
  ) : NavDirections {
    override val actionId: Int = R.id.action_to_wired_connection_flow

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a type implementing both is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
          result.putParcelable("connectionType", this.connectionType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java))
            {
          result.putSerializable("connectionType", this.connectionType as Serializable)
        } else {
          throw UnsupportedOperationException(WiredCameraConnectionType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Written even when null, so containsKey("deviceId") is true on the receiving side and the
        // value read back is null.
        result.putString("deviceId", this.deviceId)
        return result
      }
  }
}
