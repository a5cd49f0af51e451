package app.mapper

import c3.l_2
import okhttp3.v_2

/**
 * A [Mapper] that converts [v_2]s to [String]s.
 */
class HttpUrlMapper : Mapper<v_2, String> {

    override fun map(data: v_2, options: l_2): String {
        // The string form of data is used as is, without further checks.
        return data.toString()
    }
}
