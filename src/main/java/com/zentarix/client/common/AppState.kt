package com.zentarix.client.common

/** The application's process-wide state, reported by AppLifecycleTracker. */
enum class AppState {
    CREATED,
    IN_FOREGROUND,
    IN_BACKGROUND,
    DESTORYING,
}
