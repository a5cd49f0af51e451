package app.navigation

/**
 * A generic callback with no parameters
 */
fun interface Callback {
    /**
     * As a fun interface it can be given as a Kotlin lambda.
     */
    fun onTrigger()
}
