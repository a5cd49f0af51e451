package app.mapper

import c3.l_2
import java.nio.ByteBuffer

/**
 * A [Mapper] that converts [ByteArray]s to [ByteBuffer]s.
 */
class ByteArrayMapper : Mapper<ByteArray, ByteBuffer> {

    override fun map(data: ByteArray, options: l_2): ByteBuffer {
        // The buffer shares the array, so later writes to data show through.
        return ByteBuffer.wrap(data)
    }
}
