/*
 * Renders a network call as a curl command line, and reports whether the code runs under
 * Robolectric, which is judged once from the build fingerprint.
 */
package com.zentarix.sdk.network.utils

import android.os.Build
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.isAuthRequired
import java.io.IOException
import java.nio.charset.Charset
import okio.Buffer

private val isTestRun = Build.FINGERPRINT == "robolectric"

@Throws(IOException::class)
fun toCurl(call: NetworkCall<*>?, token: String? = null): String {
    // A null call yields an empty string instead of a command.
    if (call == null) {
        return ""
    }
    return buildString {
        append("curl -X ")
        val request = call.request()
        append(request.method, " ")
        var url = request.url
        val isAuthRequired = request.isAuthRequired
        // The token is added as an access_token query parameter only when the request is marked as
        // requiring auth.
        if (isAuthRequired && token != null) {
            url = url.newBuilder().addQueryParameter("access_token", token).build()
        }
        append(url.toString())
        request.body?.let { body ->
            val requestBuffer = Buffer()
            body.writeTo(requestBuffer)
            // The body is decoded with the platform default charset and placed in single quotes
            // unchanged.
            val data = requestBuffer.readString(Charset.defaultCharset())
            append(" -d '" + data + "'")
        }
        val headers = request.headers
        if (headers.size != 0) {
            headers.names()
                .map {
                    it to headers[it]
                }
                .forEach { (name, value) ->
                    append(" -H '$name:$value'")
                }
        }
    }
}

fun isTestRun(): Boolean {
    return isTestRun
}
