/*
 * Models a scan message as either absent or carrying text.
 */
package com.zentarix.client.ui.wizard.barcode

sealed class ScanMessage {
    object Empty : ScanMessage()
    data class Message(val value: String) : ScanMessage()
}
