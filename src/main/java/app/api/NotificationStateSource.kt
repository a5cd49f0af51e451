/*
 * Exposes notification state as a StateFlow, so collectors always see a current value.
 */
package app.api

import com.zentarix.sdk.network.data.v5.user.NotificationState
import kotlinx.coroutines.flow.StateFlow

/**
 * Источник состояния нотификаций
 */
interface NotificationStateSource {
    val notificationState: StateFlow<NotificationState>
}
