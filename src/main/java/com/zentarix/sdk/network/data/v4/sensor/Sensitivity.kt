/*
 * Defines the motion and sound detector sensitivity levels. Gson reads them by name, while value
 * holds a number that fromInt turns back into a level.
 */
@file:JvmName("Sensitivity")

package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

enum class MotionDetectorSensitivity(val value: Int) {
    @SerializedName("low") LOW(0),
    @SerializedName("medium") MEDIUM(1),
    @SerializedName("high") HIGH(2);

    companion object {
        /**
         * Any number outside 0..2 falls back to MEDIUM, so fromInt(5) gives MEDIUM and never null.
         */
        @JvmStatic
        fun fromInt(value: Int) = entries.firstOrNull { it.value == value } ?: MEDIUM
    }
}

enum class SoundDetectorSensitivity(val value: Int) {
    @SerializedName("low") LOW(0),
    @SerializedName("medium") MEDIUM(1),
    @SerializedName("high") HIGH(2);

    companion object {
        @JvmStatic
        fun fromInt(value: Int) = entries.firstOrNull { it.value == value } ?: MEDIUM
    }
}
