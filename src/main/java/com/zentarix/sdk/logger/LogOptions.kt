package com.zentarix.sdk.logger

/**
 * The options SdkLogger.init takes; [LoggerConfig] is the one that plants a logging tree.
 */
abstract class LogOptions
