package store

import android.content.Context
import java.io.File
import values.MutableValue
import values.ValueProvider

/** A folder the app keeps files in. */
interface FileStore<T> : ValueProvider<T?>

/** The log folder: "logs" in the app's files directory, created on first use. */
class FileStoreImpl(private val context: Context) : FileStore<File> {
    override fun getLogFolder(): File? = File(context.filesDir, "logs").takeIf { it.isDirectory || it.mkdirs() }
}

/** An unnamed holder of an optional state object. */
class DefaultStateHolder : MutableValue<Any?>(null)
