package com.zentarix.client.ui

/**
 * Base of the screens that run outside a signed-in session (the start screen, the overlay
 * tutorial): they need no login, and a screen may refuse to be left with Back.
 */
abstract class BaseLoginActivity : BaseActivity() {

    override fun requiresLogin(): Boolean = false

    /** Whether Back may close the screen. */
    protected open fun isBackAllowed(): Boolean = true

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (isBackAllowed()) {
            super.onBackPressed()
        }
    }
}
