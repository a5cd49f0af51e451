/*
 * Holds one grantee of a shared camera and the rights it has, and answers each per-right question
 * from the permissions list. It is written to a Parcel by hand so it can travel in an Intent or
 * Bundle. writeToParcel and CREATOR must handle the same four fields in the same order. The list
 * goes out as each type's value string and comes back through CameraPermissionTypes.fromValue.
 */
package com.zentarix.sdk.network.data.v4

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes

/**
 * Who a camera is shared with and which rights (API v4 /public/roster/share).
 */
data class GranteePermissions(
    @SerializedName("grantee_id")
    val granteeId: String? = null,
    @SerializedName("grantee_name")
    val granteeName: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("permissions")
    val permissions: List<CameraPermissionTypes>? = null,
) : Parcelable {

    fun hasLiveStreamPermission(): Boolean = hasPermission(CameraPermissionTypes.LIVE)

    fun hasArchiveStreamPermission(): Boolean = hasPermission(CameraPermissionTypes.ARCHIVE)

    fun hasPtzPermission(): Boolean = hasPermission(CameraPermissionTypes.PTZ)

    fun hasEventsPermission(): Boolean = hasPermission(CameraPermissionTypes.EVENTS)

    fun hasAdminPermission(): Boolean = hasPermission(CameraPermissionTypes.ADMIN)

    /**
     * A null permissions list counts as no rights, so every check returns false then.
     */
    private fun hasPermission(type: CameraPermissionTypes): Boolean = permissions?.contains(type) == true

    /** A person invited by e-mail who has not signed up yet comes back without a grantee id. */
    val isRegisteredUser: Boolean get() = granteeId != null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(granteeId)
        dest.writeString(granteeName)
        dest.writeString(email)
        dest.writeStringList(permissions?.map { it.value })
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GranteePermissions> {
            // Reads in the order writeToParcel wrote; a string fromValue maps to null is dropped,
            // so an unknown right is lost rather than failing.
            override fun createFromParcel(source: Parcel) = GranteePermissions(
                source.readString(),
                source.readString(),
                source.readString(),
                source.createStringArrayList()?.mapNotNull { CameraPermissionTypes.fromValue(it) },
            )

            override fun newArray(size: Int): Array<GranteePermissions?> = arrayOfNulls(size)
        }
    }
}
