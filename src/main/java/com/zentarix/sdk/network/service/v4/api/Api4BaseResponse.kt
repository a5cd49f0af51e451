/*
 * Parses a v4 envelope holding a `response` payload and a `success` flag, and turns the payload
 * back into JSON text. Payloads that are not strings go through the v5 stripping logic, with list
 * stripping always enabled.
 */
package com.zentarix.sdk.network.service.v4.api

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.api.Api5BaseResponse

class Api4BaseResponse(
    @SerializedName("response")
    val response: Any?,

    @SerializedName("success")
    val isSuccess: Boolean
) {

    /**
     * Returns [Api4BaseResponse.response] value as Json, e. g. in cases,
     * when Api declares response type as [String]. In this case [needWrapStringResult]
     * must be set to true.
     */
    fun strip(needWrapStringResult: Boolean): String? {
        // Stays null when the payload is absent or is the literal string "null".
        var result: String? = null

        response?.let {
            if (it != "null") {
                if (it is String) {
                    result = if (needWrapStringResult) {
                        // For example, "  ok\n" is trimmed of newlines, spaces and tabs and
                        // becomes the JSON string literal "\"ok\"". Without wrapping, the string
                        // is returned untouched.
                        JsonPrimitive(
                            it.trim('\n', ' ', '\t')
                        ).toString()
                    } else {
                        it
                    }
                } else {
                    result = Api5BaseResponse.stripResponse(it, true)
                }
            }
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): Api4BaseResponse? =
            try {
                // Unlike the streaming and v5 parsers, this does not check the success flag. It
                // returns null only when the JSON is malformed.
                ZentarixNetworkSdk.gson.fromJson(json, Api4BaseResponse::class.java)
            } catch (ex: JsonSyntaxException) {
                null
            }
    }

}
