package imagesource

import android.content.Context
import coil.decode.ImageSource
import java.io.Closeable
import okio.BufferedSource
import okio.FileSystem
import okio.Path

/**
 * These build coil's image sources. Buffered data is given the context's cache directory, with no metadata.
 */
fun create(
    source: BufferedSource,
    context: Context,
): ImageSource = ImageSource(source, context)

fun create(
    source: BufferedSource,
    context: Context,
    metadata: ImageSource.Metadata?,
): ImageSource = ImageSource(source, context, metadata)

/**
 * By default this reads from the system filesystem, with no disk cache key and no closeable;
 * metadata is always null.
 */
fun create(
    file: Path,
    fileSystem: FileSystem = FileSystem.SYSTEM,
    diskCacheKey: String? = null,
    closeable: Closeable? = null,
): ImageSource = ImageSource(file, fileSystem, diskCacheKey, closeable)
