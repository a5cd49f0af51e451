package schedule

/** A day of the week in a camera's recording schedule, Monday first. */
enum class Weekday {
    MON,
    TUE,
    WED,
    THU,
    FRI,
    SAT,
    SUN,
}
