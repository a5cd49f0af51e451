package player

/**
 * Enum for describing lock mode of player
 *
 */
enum class LockMode {
    /**
     * Lock player
     */
    LOCK,

    /**
     * Unlock player
     */
    UNLOCK,

    /**
     * Keep the same lock state
     */
    KEEP_LOCK;
}
