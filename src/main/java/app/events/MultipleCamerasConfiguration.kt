/*
 * Configuration for lists spanning several cameras. Two instances are equal exactly when
 * needToShowAds matches, and hashCode maps true to 1 and false to 0 to stay consistent with that.
 */
package app.events

// an adapter's configuration to display events from multiple cameras
class MultipleCamerasConfiguration(override val needToShowAds: Boolean) : AdapterConfiguration(needToShowAds){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultipleCamerasConfiguration) return false

        return needToShowAds == other.needToShowAds
    }

    override fun hashCode(): Int {
        return if (needToShowAds) 1 else 0
    }

    override fun toString(): String {
        return "MultipleCamerasAdapterConfiguration(needToShowAds=$needToShowAds)"
    }
}
