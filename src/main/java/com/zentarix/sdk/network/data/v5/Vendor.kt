package com.zentarix.sdk.network.data.v5

/** A device vendor: one whose cameras attach directly ([EmbeddedVendor]) or a generic one ([GenericVendor]). */
interface Vendor {
    val id: String
    val name: String
}
