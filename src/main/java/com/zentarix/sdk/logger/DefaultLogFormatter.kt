/*
 * Puts the call stack, one frame per line, before a MESSAGE header and the message.
 */
package com.zentarix.sdk.logger

internal object DefaultLogFormatter : LogFormatter {

    override fun format(message: String, stack: Array<StackTraceElement>): String {
        val body = "MESSAGE\n$message\n"

        return if (stack.isEmpty()) body else "${stack.joinToString("\n")}\n$body"
    }
}
