package com.zentarix.sdk.network.service

/**
 * Client information
 *
 * All properties are mandatory
 */
data class ClientInfo(
    val id: String,
    val name: String,
    val type: String
)
