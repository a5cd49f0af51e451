/*
 * Parses a v5 envelope and serializes its payload back into standalone JSON text. The payload is
 * read from the JSON field `result`, since no name is given for it. The companion's stripResponse
 * is shared with the v4 envelope. valueOf returns only envelopes marked successful, which is what
 * lets the interceptor decide whether to rewrite a body.
 */
package com.zentarix.sdk.network.service.v5.api

import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.utils.stripJsonList

data class Api5BaseResponse(
    val result: Any?,

    @SerializedName("success")
    private val isSuccess: Boolean
) {

    fun strip(allowStripList: Boolean): String? {
        return stripResponse(result, allowStripList)
    }

    companion object {

        /**
         * Returns null for a null payload or the literal "null". Otherwise it picks a
         * serialization by runtime type: strings and numbers become JSON primitives, so "ok"
         * yields "\"ok\"" and 3.0 yields "3.0".
         */
        fun stripResponse(response: Any?, allowStripList: Boolean): String? {
            var result: String? = null
            if (response != null && response != "null") {
                result = try {
                    when (response) {
                        is String -> JsonPrimitive(response).toString()
                        is Number -> JsonPrimitive(response).toString()
                        is List<*> -> {
                            val listType = object : TypeToken<List<*>>() {}.type
                            ZentarixNetworkSdk.gson.toJson(response, listType)
                        }
                        else -> {
                            // Any other payload is serialized as a map with string keys, which
                            // matches how Gson reads a JSON object into an untyped value.
                            val mapType = object : TypeToken<Map<String, *>>() {}.type
                            val json = ZentarixNetworkSdk.gson.toJson(response, mapType)
                            // The map JSON is re-parsed and passed through stripJsonList only when
                            // list stripping is allowed.
                            if (allowStripList) {
                                // On a parse failure the unstripped json is kept
                                try {
                                    val parser = JsonParser()
                                    val parsedJson = parser.parse(json)
                                    stripJsonList(parsedJson).toString()
                                } catch (ex: JsonSyntaxException) {
                                    json
                                }
                            } else {
                                json
                            }
                        }
                    }
                } catch (ex: JsonSyntaxException) {
                    // If serialization throws, the payload's toString is used as the text instead.
                    response.toString()
                }
            }
            return result
        }

        @JvmStatic
        fun valueOf(json: String?): Api5BaseResponse? =
            try {
                val response = ZentarixNetworkSdk.gson.fromJson(json, Api5BaseResponse::class.java)
                // A missing or false success flag gives null, just as malformed input does.
                if (response?.isSuccess == true)
                    response
                else
                    null
            } catch (ex: JsonSyntaxException) {
                null
            }
    }

}
