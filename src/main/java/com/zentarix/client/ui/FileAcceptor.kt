package com.zentarix.client.ui

import java.io.File

/**
 * Writes something into a given file, e.g. the player writes the current video frame for a
 * snapshot; returns whether the file was written.
 */
fun interface FileAcceptor {
    fun accept(file: File): Boolean
}
