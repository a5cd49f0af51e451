/*
 * Parses a v4 streaming envelope whose payload is a string, and accepts it only when `success` is
 * true. A payload that is a JSON object is re-serialized; any other payload is passed through as
 * received.
 */
package com.zentarix.sdk.network.service.v4.streaming

import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

/**
 * Сериализованный ответ от сервиса потоковой передачи видео получаемый по v4 API.
 */
class StreamingApi4BaseResponse {
    /**
     * Defaults to false, so fromJson rejects an envelope that has no "success" field.
     */
    @SerializedName("success")
    private var isSuccess: Boolean = false

    @SerializedName("response")
    var response: String? = null
        private set

    fun strip(): String? {
        return if (response == null || response == "null") {
            null
        } else try {
            val json = JsonParser().parse(response)
            // For example, "{ \"a\": 1 }" comes back compacted as "{\"a\":1}". An array such as
            // "[1,2]", or plain text, is returned exactly as received.
            if (json.isJsonObject) {
                json.toString()
            } else {
                response
            }
        } catch (ex: JsonSyntaxException) {
            // Text that fails to parse is not treated as an error; the raw payload is returned.
            response
        }
    }

    companion object {

        @JvmStatic
        fun fromJson(json: String?): StreamingApi4BaseResponse? =
            try {
                val response =
                    ZentarixNetworkSdk.gson.fromJson(json, StreamingApi4BaseResponse::class.java)
                if (response?.isSuccess == true)
                    response
                else
                    null
            } catch (ex: JsonSyntaxException) {
                null
            }
    }
}
