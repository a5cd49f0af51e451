package navigation

import app.navigation.Callback

/**
 * A screen whose list goes back to the top when its tab is selected again.
 */
interface ScrollableToTop : Callback {
    fun scrollToTop()

    override fun onTrigger() = scrollToTop()
}
