/*
 * Builds the NavDirections for the restart wired connection flow action: the companion factory
 * wraps connectionType and deviceId in a private data class, whose arguments getter packs both
 * values into a new Bundle on every access.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import java.io.Serializable

public class WiredConnectionFlowDirections private constructor() {
  public companion object {
    public fun actionRestartWiredConnectionFlow(connectionType: WiredCameraConnectionType,
        deviceId: String?): NavDirections = ActionRestartWiredConnectionFlow(connectionType, deviceId)
  }

  private data class ActionRestartWiredConnectionFlow(
    public val connectionType: WiredCameraConnectionType,
    public val deviceId: String?,
  ) : NavDirections {
    public override val actionId: Int = ViewIds2.actionRestartWiredConnectionFlow

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a type that implements both is stored with
        // putParcelable. A type that implements neither throws on every read of arguments.
        if (Parcelable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
          result.putParcelable("connectionType", this.connectionType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
          result.putSerializable("connectionType", this.connectionType as Serializable)
        } else {
          throw UnsupportedOperationException(WiredCameraConnectionType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null deviceId is still written under its key, as a null string.
        result.putString("deviceId", this.deviceId)
        return result
      }
  }
}
