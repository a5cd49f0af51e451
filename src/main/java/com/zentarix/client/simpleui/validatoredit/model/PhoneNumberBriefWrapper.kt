/*
 * Wraps a PhoneNumberBrief as a Parcelable prompt item whose prompt text is the number.
 * writeToParcel writes id, name and number in that order, and createFromParcel reads them back in
 * the same order.
 */
package com.zentarix.client.simpleui.validatoredit.model

import android.os.Parcel
import android.os.Parcelable
import com.zentarix.client.simpleui.validatoredit.ValidatorViewPromptItem
import phonenumbers.PhoneNumberBrief

data class PhoneNumberBriefWrapper(val brief: PhoneNumberBrief) : ValidatorViewPromptItem {
    companion object CREATOR : Parcelable.Creator<PhoneNumberBriefWrapper> {
        override fun createFromParcel(source: Parcel): PhoneNumberBriefWrapper {
            // The read order must match writeToParcel: long id, then name, then number. A null
            // string read back becomes empty.
            return wrap(PhoneNumberBrief(source.readLong(), source.readString().orEmpty(), source.readString().orEmpty()))
        }

        override fun newArray(size: Int): Array<PhoneNumberBriefWrapper?> {
            return arrayOfNulls(size)
        }

        fun wrap(brief: PhoneNumberBrief): PhoneNumberBriefWrapper {
            return PhoneNumberBriefWrapper(brief)
        }
    }

    /**
     * Taken once from brief.number when the wrapper is built.
     */
    private val prompt: String = brief.number

    override val promptText: String
        get() = prompt

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(brief.id)
        dest.writeString(brief.name)
        dest.writeString(brief.number)
    }
}
