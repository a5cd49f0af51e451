/*
 * Describes one camera event and makes it Parcelable so it can travel in Bundles and Intents.
 * `writeToParcel` and `createFromParcel` must handle the fields in the same order, and any field
 * added to one needs the matching change in the other. Natural ordering puts newer events first.
 */
package com.zentarix.client.common.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class CameraEventEntity(
    val id: String,
    val type: Int,
    val timestamp: Long,
    val description: CharSequence,
    val previewUrl: String?,
    val clipUrl: String?,
    val cameraId: String,
    val cameraName: String,
    val hasRemoteArchive: Boolean,
    val rotationAngle: Float,
    val folderPath: List<String>,
    val colorRgb: String?,
) : Parcelable, Comparable<CameraEventEntity> {

    /**
     * False only when `type` equals one of the four values in `IGNORED_TYPES`. An event from
     * `createEmpty` has type -1, so it counts as archivable.
     */
    val isArchivable: Boolean
        get() = IGNORED_TYPES.none { it == type }

    /**
     * The comparison is reversed so that a later timestamp sorts first. For example, `this` at 100
     * against `other` at 200 gives 1, so `this` sorts after `other`.
     */
    override fun compareTo(other: CameraEventEntity): Int = other.timestamp.compareTo(timestamp)

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeInt(type)
        out.writeLong(timestamp)
        // A CharSequence keeps its spans only through TextUtils. The reader must use
        // `CHAR_SEQUENCE_CREATOR` at the same position.
        TextUtils.writeToParcel(description, out, flags)
        out.writeString(previewUrl)
        out.writeString(clipUrl)
        out.writeString(cameraId)
        out.writeString(cameraName)
        // The Boolean is written as an int, and the reader treats any nonzero value as true.
        out.writeInt(if (hasRemoteArchive) 1 else 0)
        out.writeFloat(rotationAngle)
        out.writeStringList(folderPath)
        out.writeString(colorRgb)
    }

    override fun describeContents(): Int = 0

    companion object {
        private val IGNORED_TYPES = listOf<Int>(4, 2, 1, 23)

        /**
         * Builds an event with the given id, a type of -1, a zero timestamp, empty strings and
         * lists, and null optionals.
         */
        @JvmStatic
        fun createEmpty(withId: String): CameraEventEntity =
            CameraEventEntity(
                id = withId,
                type = -1,
                timestamp = 0,
                description = "",
                previewUrl = null,
                clipUrl = null,
                cameraId = "",
                cameraName = "",
                hasRemoteArchive = false,
                rotationAngle = 0.0f,
                folderPath = emptyList(),
                colorRgb = null,
            )

        @JvmField
        val CREATOR: Parcelable.Creator<CameraEventEntity> = CameraEventCreator()

    }

    class CameraEventCreator : Parcelable.Creator<CameraEventEntity> {
        /**
         * The `!!` reads throw NullPointerException if the parcel holds null for `id`,
         * `description`, `cameraId`, `cameraName` or `folderPath`.
         */
        override fun createFromParcel(parcel: Parcel): CameraEventEntity = CameraEventEntity(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readLong(),
            TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readFloat(),
            parcel.createStringArrayList()!!,
            parcel.readString()
        )
        override fun newArray(size: Int): Array<CameraEventEntity?> = arrayOfNulls(size)
    }
}
