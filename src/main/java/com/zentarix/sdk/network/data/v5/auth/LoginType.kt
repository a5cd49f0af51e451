package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/** How the user signs in. */
enum class LoginType {
    @SerializedName("email") EMAIL,
    @SerializedName("phone") PHONE,
}
