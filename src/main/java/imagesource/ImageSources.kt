package imagesource

import android.content.Context
import coil.util.safeCacheDir
import java.io.Closeable
import okio.BufferedSource
import okio.FileSystem
import okio.Path

/**
 * Buffered data is given the context's cache directory, with no metadata.
 */
fun create(
    source: BufferedSource,
    context: Context,
): ImageSource = BufferedImageSource(source, context.safeCacheDir, null)

fun create(
    source: BufferedSource,
    context: Context,
    metadata: ImageSource.Metadata?,
): ImageSource = BufferedImageSource(source, context.safeCacheDir, metadata)

/**
 * By default this reads from the system filesystem, with no disk cache key and no closeable;
 * metadata is always null.
 */
fun create(
    file: Path,
    fileSystem: FileSystem = FileSystem.SYSTEM,
    diskCacheKey: String? = null,
    closeable: Closeable? = null,
): ImageSource = FileImageSource(file, fileSystem, diskCacheKey, closeable, null)
