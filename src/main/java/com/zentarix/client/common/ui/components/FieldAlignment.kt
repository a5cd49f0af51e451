/*
 * Enumerates two alignments, Center and End.
 */
package com.zentarix.client.common.ui.components

internal enum class FieldAlignment {
    Center,
    End,
}
