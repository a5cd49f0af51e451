package com.zentarix.sdk.network.data.common

import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.zentarix.sdk.network.data.v5.Api5Error
import com.zentarix.sdk.network.data.v5.auth.Api5AuthError
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v4.Api4Error

/**
 * The error object of an API reply: a code name, a message and whether it means "not signed in".
 */
abstract class ApiBaseError {
    abstract val message: String?
    abstract val code: String

    abstract fun isAuthError(): Boolean

    companion object {
        /**
         * Tells the three error shapes apart:
         * - OAuth (auth server): {"error": "...", "error_description": "...", "reason": ...};
         * - API v4: {"code": 10004, "code_alias": "...", "message": "..."};
         * - API v5: {"code": "NOT_FOUND", "message": "...", "details": {...}}.
         */
        @JvmStatic
        fun fromJson(json: JsonElement): ApiBaseError {
            val obj = if (json.isJsonObject) json.asJsonObject else return Api5Error(UNKNOWN, json.toString())
            return try {
                val code = obj.get("code")
                when {
                    obj.has("error") && obj.get("error").isJsonPrimitive ->
                        ZentarixNetworkSdk.gson.fromJson(obj, Api5AuthError::class.java)
                    obj.has("code_alias") || (code != null && code.isJsonPrimitive && code.asJsonPrimitive.isNumber) ->
                        ZentarixNetworkSdk.gson.fromJson(obj, Api4Error::class.java)
                    else -> ZentarixNetworkSdk.gson.fromJson(obj, Api5Error::class.java)
                        
                }
            } catch (e: JsonSyntaxException) {
                Api5Error(UNKNOWN, obj.toString())
            }
        }

        const val UNKNOWN = "UNKNOWN"
    }
}
