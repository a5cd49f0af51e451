/*
 * Serves image bytes from a buffered source, or reopens the stored file path when that source is
 * null. The reopened source is kept for later calls. Access is synchronized. close sets closed,
 * closes the source quietly and deletes any file, and source() then throws.
 */
package imagesource

import coil.util.closeQuietly
import java.io.File
import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer

internal class BufferedImageSource(
    source: BufferedSource,
    private val cacheDirectory: File,
    private val metadata: ImageSource.Metadata?,
) : ImageSource() {

    private var source: BufferedSource? = source
    private var file: Path? = null

    private var closed = false

    val fileSystem: FileSystem
        get() = FileSystem.SYSTEM

    init {
        // Throws IllegalArgumentException unless cacheDirectory exists and is a directory.
        require(cacheDirectory.isDirectory) { "cacheDirectory must be a directory." }
    }

    @Synchronized
    override fun source(): BufferedSource {
        checkNotClosed()
        source?.let { return it }
        // If neither source nor file is set, file!! throws NullPointerException.
        return fileSystem.source(file!!).buffer().also { source = it }
    }

    override fun metadata(): ImageSource.Metadata? = metadata

    @Synchronized
    override fun close() {
        closed = true
        source?.closeQuietly()
        file?.let { fileSystem.delete(it) }
    }

    private fun checkNotClosed() = check(!closed) { "closed" }
}
