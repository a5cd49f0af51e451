package com.zentarix.client.ui.wizard.utils

/**
 * How the camera moves onto Wi-Fi (CameraWifiReconnectionActivity's start screen): from one Wi-Fi
 * network to another, from Ethernet to Wi-Fi, or reconnecting to a network it lost.
 */
enum class ChangeConnectionMethod {
    WIFI_WIFI,
    ETHERNET_WIFI,
    RECONNECT,
}
