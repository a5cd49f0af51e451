package app.diskcache

import java.io.IOException

import okio.Buffer
import okio.ForwardingSink
import okio.Sink

/**
 * A sink that never throws [IOException]s, even if there are problems writing the underlying data
 * or closing the underlying resources. If any such errors occur, they are passed to the provided
 * error handler and no further data will be written.
 */
internal class FaultHidingSink(
    delegate: Sink,
    private val onException: (IOException) -> Unit
) : ForwardingSink(delegate) {
    private var hasErrors = false

    override fun write(
        source: Buffer,
        byteCount: Long
    ) {
        // After a failure the bytes are still consumed from source, so callers see the write
        // complete while nothing more reaches the delegate.
        if (hasErrors) {
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            // The flag is set before onException runs, so later writes are dropped even if the
            // handler throws.
            hasErrors = true
            onException(e)
        }
    }

    override fun flush() {
        try {
            super.flush()
        } catch (e: IOException) {
            hasErrors = true
            onException(e)
        }
    }

    override fun close() {
        try {
            super.close()
        } catch (e: IOException) {
            hasErrors = true
            onException(e)
        }
    }
}
