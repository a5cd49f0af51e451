package app.mapper

import android.net.Uri
import androidx.core.net.toUri
import coil.request.Options

/**
 * A [Mapper] that converts [String]s to [Uri]s.
 */
class StringUriMapper : Mapper<String, Uri> {

    override fun map(data: String, options: Options): Uri {
        // Any string is parsed; the format is not checked here.
        return data.toUri()
    }
}
