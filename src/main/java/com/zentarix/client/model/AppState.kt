/*
 * Groups three startup flags for the hint, the remembered starting activity and a launch from a
 * notification.
 */
package com.zentarix.client.model

data class AppState(
    val isPlayServicesHintShown: Boolean,
    val isStartingActivityRemembered: Boolean,
    val isStartedFromNotification: Boolean,
)
