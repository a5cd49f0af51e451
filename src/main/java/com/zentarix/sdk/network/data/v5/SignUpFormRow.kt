package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * One field of the sign-up form the server gives. [argumentName] is the sign-up request argument
 * the field fills; names, placeholders and option labels come per language code.
 */
data class SignUpFormRow(
    @SerializedName("argument_name")
    val argumentName: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("localized_name")
    val localizedName: Map<String, String>? = null,
    @SerializedName("localized_placeholder")
    val localizedPlaceholder: Map<String, String>? = null,
    @SerializedName("required")
    val required: Boolean? = null,
    @SerializedName("options")
    val options: Map<String, Map<String, String>>? = null,
    @SerializedName("max_length")
    val maxLength: Int? = null,
)
