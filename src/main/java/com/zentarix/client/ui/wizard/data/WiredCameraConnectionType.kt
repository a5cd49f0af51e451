/*
 * Marks the wired ways of identifying a camera. Each one is a stateless singleton that still
 * satisfies Parcelable.
 */
package com.zentarix.client.ui.wizard.data

import android.os.Parcel
import android.os.Parcelable

sealed interface WiredCameraConnectionType : CameraConnectionType {
  object MacAddress : WiredCameraConnectionType {
    /**
     * Writes one placeholder int so the object takes up a slot in the parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeInt(1)
    }

    override fun describeContents() = 0

    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<MacAddress> = object : Parcelable.Creator<MacAddress> {
      // Reads and drops the placeholder int to keep the parcel position in step, then returns the
      // same singleton instead of a new object.
      override fun createFromParcel(parcel: Parcel) = MacAddress.also { parcel.readInt() }

      override fun newArray(size: Int) = arrayOfNulls<MacAddress>(size)
    }
  }

  object SerialNumber : WiredCameraConnectionType {
    override fun writeToParcel(out: Parcel, flags: Int) {
      // Uses the same one-int format as MacAddress.
      out.writeInt(1)
    }

    override fun describeContents() = 0

    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<SerialNumber> = object : Parcelable.Creator<SerialNumber> {
      override fun createFromParcel(parcel: Parcel) = SerialNumber.also { parcel.readInt() }

      override fun newArray(size: Int) = arrayOfNulls<SerialNumber>(size)
    }
  }
}
