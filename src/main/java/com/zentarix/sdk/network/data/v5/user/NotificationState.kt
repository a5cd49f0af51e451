package com.zentarix.sdk.network.data.v5.user

/**
 * Whether the user gets notifications: on, off for good, or off until [TurnedOff.Temporarily.untilMillis]
 * (epoch milliseconds).
 */
sealed class NotificationState {
    object TurnedOn : NotificationState()

    sealed class TurnedOff : NotificationState() {
        object Permanently : TurnedOff()
        data class Temporarily(val untilMillis: Long) : TurnedOff()
    }
}
