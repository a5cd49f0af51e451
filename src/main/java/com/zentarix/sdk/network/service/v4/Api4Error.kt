/*
 * Deserializes the server's error body and reports an auth error when the session is rejected.
 */
package com.zentarix.sdk.network.service.v4

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.common.ApiBaseError

/**
 * Класс, позваляющий десериализовать код ошибки из ответа сервера
 */
internal data class Api4Error(
    @SerializedName("message")
    override val message: String?,

    @SerializedName("code_alias")
    override val code: String,

    @SerializedName("code")
    val codeNumber: Int,

    @SerializedName("details")
    val details: JsonObject
) : ApiBaseError() {
    /**
     * The alias "BAD_SESSION" or the numeric code 10002 alone is enough to make this true.
     */
    override fun isAuthError(): Boolean {
        return code == "BAD_SESSION" || codeNumber == 10002
    }
}
