/*
 * Carries the chosen camera model between wizard screens as a Parcelable. It writes its seven
 * fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * displayName joins the vendor name and the model alias for showing to the user.
 */
package com.zentarix.client.ui.wizard.data

import android.os.Parcel
import android.os.Parcelable
import com.zentarix.sdk.network.data.v4.CameraFormFactor
import com.zentarix.sdk.network.data.v4.LedColor

data class CameraModelInfo(
  private val vendorId: String?,
  private val vendorName: String,
  val modelId: String?,
  private val modelAlias: String,
  val scanningLedColor: LedColor?,
  val formFactor: CameraFormFactor = CameraFormFactor.HOME,
  val is5ghzWifiAvailable: Boolean = false
) : Parcelable {
  /**
   * Reads must follow writeToParcel field for field. vendorName and modelAlias are written from
   * non-null values, so the !! reads hold for any parcel this class wrote.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString(),
    parcel.readString()!!,
    parcel.readString(),
    parcel.readString()!!,
    if (parcel.readInt() == 0) null else LedColor.valueOf(parcel.readString()!!),
    CameraFormFactor.valueOf(parcel.readString()!!),
    parcel.readInt() != 0
  )

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(vendorId)
    out.writeString(vendorName)
    out.writeString(modelId)
    out.writeString(modelAlias)
    // A flag int marks whether an LED colour follows, so a null colour writes no string at all.
    if (scanningLedColor == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      out.writeString(scanningLedColor.name)
    }
    // Enums travel by name; valueOf throws if the name read back is not a constant of the enum.
    out.writeString(formFactor.name)
    out.writeInt(if (is5ghzWifiAvailable) 1 else 0)
  }

  override fun describeContents() = 0

  val displayName: String
    get() = when {
      // With an empty vendorName only the alias is shown, e.g. "Camera" rather than " Camera".
      vendorName.isNotEmpty() -> "$vendorName $modelAlias"
      else -> modelAlias
    }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CameraModelInfo> = object : Parcelable.Creator<CameraModelInfo> {
      override fun createFromParcel(parcel: Parcel): CameraModelInfo {
        return CameraModelInfo(parcel)
      }

      override fun newArray(size: Int): Array<CameraModelInfo?> {
        return arrayOfNulls(size)
      }
    }
  }
}
