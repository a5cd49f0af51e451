/*
 * Marks the wireless way of identifying a camera; QrCode is its one shown member, a parcelable
 * singleton.
 */
package com.zentarix.client.ui.wizard.data

import android.os.Parcel
import android.os.Parcelable

sealed interface WirelessCameraConnectionType : CameraConnectionType {
  object QrCode : WirelessCameraConnectionType {
    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeInt(1)
    }

    override fun describeContents() = 0

    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<QrCode> = object : Parcelable.Creator<QrCode> {
      // Reads and discards the one int written above, then returns the singleton itself.
      override fun createFromParcel(parcel: Parcel) = QrCode.also { parcel.readInt() }

      override fun newArray(size: Int) = arrayOfNulls<QrCode>(size)
    }
  }
}
