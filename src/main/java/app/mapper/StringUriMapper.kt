package app.mapper

import android.net.Uri
import androidx.core.net.toUri
import c3.l_2

/**
 * A [Mapper] that converts [String]s to [Uri]s.
 */
class StringUriMapper : Mapper<String, Uri> {

    override fun map(data: String, options: l_2): Uri {
        // Any string is parsed; the format is not checked here.
        return data.toUri()
    }
}
