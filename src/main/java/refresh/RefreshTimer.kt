package refresh

/**
 * Time of the last camera list update seen on screen; reset when the user leaves the list for a
 * camera, so the next return counts from a fresh update.
 */
class RefreshTimer {
    @Volatile
    var lastUpdateTime: Long = 0
        private set

    fun onCamerasUpdated() {
        lastUpdateTime = System.currentTimeMillis()
    }

    fun reset() {
        lastUpdateTime = 0
    }
}
