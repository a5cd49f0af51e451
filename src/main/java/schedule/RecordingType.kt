package schedule

/** What the cloud archive records during a schedule interval. */
enum class RecordingType {
    OFF,
    DETECTION,
    CONTINUOUS,
}
