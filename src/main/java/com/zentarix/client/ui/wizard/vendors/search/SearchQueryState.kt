/*
 * Pairs a search query with an optional prefix and writes both to a Parcel by hand, so the value
 * can go wherever Parcelable is needed.
 */
package com.zentarix.client.ui.wizard.vendors.search

import android.os.Parcel
import android.os.Parcelable

data class SearchQueryState(
        val query: String,
        val prefix: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(query)
        out.writeString(prefix)
    }

    companion object CREATOR : Parcelable.Creator<SearchQueryState> {
        override fun createFromParcel(parcel: Parcel): SearchQueryState {
            // Reads back in the order writeToParcel wrote; a null query throws, while prefix may
            // stay null.
            return SearchQueryState(parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<SearchQueryState?> {
            return arrayOfNulls(size)
        }
    }
}
