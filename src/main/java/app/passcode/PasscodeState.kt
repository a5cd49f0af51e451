package app.passcode

/**
 * Statuses describing the current state of passcode flow.
 */
internal enum class PasscodeState {
    /**
     * Assumed to be the initial state, before any passcode entry has started.
     */
    SELECT_PASSCODE_STATE,
    ENTER_PASSCODE,
    RE_ENTER_PASSCODE
}
