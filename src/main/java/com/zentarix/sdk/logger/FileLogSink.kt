/*
 * Appends formatted log entries to the file handed out by a LogFilesManager, doing formatting and
 * writes on the given executor. Construction queues a task that opens the writer; log() opens it
 * on the caller's thread if it is still missing, drops entries below the minimum level, then
 * queues the write. flush() and close() queue their work on the same executor as the writes.
 */
package com.zentarix.sdk.logger

import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

class FileLogSink(
    /**
     * Minimum level to write
     */
    private val minLogLevelToPrint: Int,
    val logFilesManager: LogFilesManager,
    private val executor: ExecutorService
) : LogSink {

    /**
     * Kept so log() can cancel a queued open before running its own.
     */
    private var flushTask: Future<*>? = null
    /**
     * Volatile so a writer opened on one thread is seen by log() on others.
     */
    @Volatile
    private var writer: FileWriter? = null

    private val dateFormat = SimpleDateFormat("dd-MM HH:mm:ss.SSS", Locale.getDefault())

    private val logFormatter: LogFormatter = DefaultLogFormatter
    private val buffer = StringBuilder()

    init {
        flushTask = executor.submit(createOpenTask())
    }

    override fun log(priority: Int, tag: String?, message: String, callStack: Array<StackTraceElement>) {
        if (writer == null) {
            // openWriter is synchronized and returns early once a writer exists, so a cancelled
            // task that already ran, or one racing this call, opens no second writer.
            flushTask?.cancel(true)
            createOpenTask().also { flushTask = it }.run()
        }
        if (writer == null) {
            return
        }
        // Checked after the open, so filtered calls still open the file; e.g. minimum WARN (5)
        // drops DEBUG (3).
        if (minLogLevelToPrint > priority) {
            return
        }

        executor.execute { writeEntry(priority, tag, message, callStack) }
    }

    private fun writeEntry(priority: Int, tag: String?, message: String, callStack: Array<StackTraceElement>) {

        buffer.clear()
        try {
            buffer.append(dateFormat.format(Date()))
                .append("   ")
                .append(levelName(priority))
                .append("   ")
                .append((tag ?: "") + "\n")
                .append(logFormatter.format(message, callStack))

            writer?.append(buffer.toString())
        } catch (exc: Exception) {
            LogUtils.logWriteError(exc)
        }
    }

    @Synchronized
    private fun openWriter() {
        if (writer != null) return
        logFilesManager.getCurrentLogFile()?.let { file ->
            writer = FileWriter(file, true)
        }
    }

    private fun createOpenTask() = FutureTask<Void>(Runnable(::openWriter), null)

    private fun levelName(level: Int): String {
        return when (level) {
            android.util.Log.VERBOSE -> "V"
            android.util.Log.DEBUG -> "D"
            android.util.Log.INFO -> "I"
            android.util.Log.WARN -> "W"
            android.util.Log.ERROR -> "E"
            android.util.Log.ASSERT -> "A"
            8 -> "C"
            else -> "WTF"
        }
    }

    fun close() {
        executor.execute(::closeWriter)
        // Tasks queued before shutdown, including closeWriter, still run.
        executor.shutdown()
    }

    private fun closeWriter() {
        try {
            writer?.close()
        } catch (e: Exception) {
            LogUtils.logWriteError(e)
        }
    }

    fun flush() {
        executor.execute(::flushWriter)
    }

    private fun flushWriter() {
        try {
            writer?.flush()
        } catch (e: Exception) {
            LogUtils.logWriteError(e)
        }
    }
}
