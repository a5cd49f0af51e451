package com.zentarix.client.common

/** The application's process-wide state, reported by AppLifecycleTracker. */
enum class AppState {
    CREATED,
    IN_FOREGROUND,
    IN_BACKGROUND,
    DESTORYING,
}

/** The same state under the name the lifecycle tracker and logger setup use. */
typealias AppState2 = AppState
