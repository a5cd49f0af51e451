package events

/** Steps of push-notification registration and delivery that the app reports on the event bus. */
enum class FcmEventType {
    REGISTER,
    FCM_SUBSCRIBE_STARTED,
    FCM_SUBSCRIBE,
    FCM_SUBSCRIBE_ON_SERVER,
    FCM_UNSUBSCRIBE,
    PUSH_RECEIVED,
}

/** One reported step: its type, whether it succeeded, and the error text when it did not. */
data class FcmSubscriptionEvent(
    val type: FcmEventType,
    val isSuccess: Boolean,
    val error: String?,
)
