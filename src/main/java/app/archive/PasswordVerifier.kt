/*
 * Suspending check of a login and password pair that returns true or false.
 */
package app.archive

interface PasswordVerifier {
    suspend fun verifyUsingPassword(
        login: String,
        password: String
    ): Boolean
}
