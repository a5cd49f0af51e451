package app.mapper

import coil.request.Options
import java.nio.ByteBuffer

/**
 * A [Mapper] that converts [ByteArray]s to [ByteBuffer]s.
 */
class ByteArrayMapper : Mapper<ByteArray, ByteBuffer> {

    override fun map(data: ByteArray, options: Options): ByteBuffer {
        // The buffer shares the array, so later writes to data show through.
        return ByteBuffer.wrap(data)
    }
}
