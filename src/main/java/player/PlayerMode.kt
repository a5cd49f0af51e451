package player

/**
 * What the player shows: the camera's live stream or its recorded archive.
 */
enum class PlayerMode {
    MODE_LIVE,
    MODE_ARCHIVE;
}
