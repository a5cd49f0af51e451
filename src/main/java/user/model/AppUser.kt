/*
 * Wraps a v4 User in an app-level data class.
 */
package user.model

import com.zentarix.sdk.network.data.v4.User

data class AppUser(
    val user: User
)
