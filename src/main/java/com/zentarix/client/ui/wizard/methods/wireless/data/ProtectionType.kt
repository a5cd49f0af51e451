package com.zentarix.client.ui.wizard.methods.wireless.data

/**
 * Security of a Wi-Fi network the user adds by hand. The order matches the protection_types
 * string array the dropdown labels its entries with.
 */
enum class ProtectionType {
    Open,
    Wep,
    Wpa2,
}
