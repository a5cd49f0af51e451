/*
 * Turns the approver's verdict and an optional log folder into a LoggerConfig, initialises
 * SdkLogger with it and returns SdkLogger as the Logger. Each invocation also installs a handler
 * for uncaught exceptions on the main thread and launches a main-thread observer of app state, and
 * both stay in place for the life of the process.
 */
package com.zentarix.client.di

import android.os.Looper
import android.os.Process
import com.zentarix.client.common.AppLifeCycleRepository
import com.zentarix.client.common.AppState
import com.zentarix.client.common.BiometricApprover
import com.zentarix.sdk.logger.LogFileWriterOptions
import com.zentarix.sdk.logger.LoggerConfig
import com.zentarix.sdk.logger.SdkLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import values.ValueProvider

/**
 * Initialises the SDK logger with size and file limits, chains the
 * uncaught exception handler to flush logs before passing the exception on,
 * and wires lifecycle observing so the file sink is flushed when the app backgrounds.
 */
internal object LoggerSetupFactory : Function2<Scope, ParametersHolder, Logger> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Logger {
        val debugApprover: BiometricApprover = scope.get(BiometricApprover::class, named("DebugApprover"), null)
        // A null folder leaves fileWriterOptions null, so the config carries no file writer.
        val logsFolder = scope.get<ValueProvider<File?>>(ValueProvider::class, named("LogPathProvider"), null).getLogFolder()
        val isDebugBuild = debugApprover.isApproved()
        // Size in bytes: approved gives 1024*1024*124 = 130,023,424, otherwise 1024*1024*10 =
        // 10,485,760.
        val fileMaxSize = 1024 * 1024 * (if (isDebugBuild) 124 else 10)
        val fileWriterOptions = logsFolder?.let {
            LogFileWriterOptions(
                logsFolder = it,
                filesToKeep =  3,
                daysToKeep =  10,
                singleFileMaxSize =  fileMaxSize,
                onlyWarnings =  true,
            )
        }
        // When approved, message length is effectively unlimited and stack traces go five frames
        // deep; otherwise messages cap at 2000 and the depth is 0.
        val maxMessageLength = if (isDebugBuild) Int.MAX_VALUE else 2000
        val defaultLogStackTraceDepth = if (isDebugBuild) 5 else 0
        val loggerConfig = LoggerConfig(
            defaultLogStackTraceDepth = defaultLogStackTraceDepth,
            maxMessageLength = maxMessageLength,
            logFileWriterOption = fileWriterOptions,
        )
        SdkLogger.init(loggerConfig)

        // Captured before replacement so the new handler can pass the exception on; only the main
        // thread's handler is replaced, not the default handler for other threads.
        val previousUncaughtExceptionHandler = Looper.getMainLooper().thread.uncaughtExceptionHandler
        Looper.getMainLooper().thread.setUncaughtExceptionHandler { thread, throwable ->
            try {
                throwable.cause?.printStackTrace()
                SdkLogger.logThrowable(throwable)
                SdkLogger.flushFileSinks()
                Thread.sleep(300)
            } finally {
                // The finally block runs even if logging or flushing throws, so the exception
                // always reaches the previous handler or, when there was none, the process is
                // killed.
                if (previousUncaughtExceptionHandler != null)
                    previousUncaughtExceptionHandler.uncaughtException(thread, throwable)
                else
                    Process.killProcess(Process.myPid())
            }
        }

        // observeForever must be called on the main thread, hence Dispatchers.Main; the observer
        // is never removed.
        GlobalScope.launch(Dispatchers.Main) {
            val isInBackground = scope.get<AppLifeCycleRepository>(AppLifeCycleRepository::class, null, null).appStateLiveData
            isInBackground.observeForever {
                if (it == AppState.IN_BACKGROUND)
                    SdkLogger.flushFileSinks()
            }
        }

        return SdkLogger
    }
}
