package app.diskcache

import kotlinx.coroutines.CoroutineDispatcher
import okio.FileSystem
import okio.Path
import okio.f_2

/**
 * A [Cache] backed by [DiskLruCache].
 *
 * This class provides an abstraction over [DiskLruCache] to manage on-disk caching.
 *
 * @property maxSize The maximum size of the cache.
 * @property directory The [Path] directory where cache files will be stored.
 * @property fileSystem The [FileSystem] implementation for file operations.
 * @param cleanupDispatcher The dispatcher for running cleanup tasks.
 */
internal class DiskCache(
    val maxSize: Long,
    val directory: Path,
    override val fileSystem: FileSystem,
    cleanupDispatcher: CoroutineDispatcher,
) : Cache {
    /**
     * Each entry holds two files: index 0 is metadata and index 1 is data. Snapshot and Editor
     * both rely on this order.
     */
    private val journal = DiskLruCache(
        fileSystem = fileSystem,
        directory = directory,
        cleanupDispatcher = cleanupDispatcher,
        maxSize = maxSize,
        appVersion = 1,
        valueCount = 2,
    )

    // Maps a key to the entry name used in the underlying cache.
    private fun keyFor(key: String) =
        f_2.x.d(key).E().p()

    /**
     * A null from the underlying lookup passes through, so callers get null when no entry exists
     * for the mapped key.
     */
    override fun get(key: String): Cache.Snapshot? =
        journal.get(keyFor(key))?.let(::Snapshot)

    override fun edit(key: String): Cache.Editor? =
        journal.edit(keyFor(key))?.let(::Editor)

    private class Snapshot(
        private val snapshot: DiskLruCache.Snapshot,
    ) : Cache.Snapshot {

        // The returned editor is wrapped like one from edit, so it uses the same metadata and data
        // indices.
        override fun openEditor() = snapshot.edit()?.let(::Editor)

        override val metadata get() = snapshot.file(0)
        override val data get() = snapshot.file(1)
        override fun close() = snapshot.close()
    }

    private class Editor(
        private val editor: DiskLruCache.Editor,
    ) : Cache.Editor {

        /**
         * A null from commitAndGet yields null rather than a Snapshot.
         */
        override fun commit() = editor.commitAndGet()
            ?.let(::Snapshot)

        override fun abort() =
            editor.abort()

        override val metadata get() =
            editor.file(0)

        override val data get() =
            editor.file(1)
    }
}
