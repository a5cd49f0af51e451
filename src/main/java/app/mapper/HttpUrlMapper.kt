package app.mapper

import coil.request.Options
import okhttp3.HttpUrl

/**
 * A [Mapper] that converts [HttpUrl]s to [String]s.
 */
class HttpUrlMapper : Mapper<HttpUrl, String> {

    override fun map(data: HttpUrl, options: Options): String {
        // The string form of data is used as is, without further checks.
        return data.toString()
    }
}
