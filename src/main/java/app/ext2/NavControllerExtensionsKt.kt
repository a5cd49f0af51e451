/*
 * Navigates to a destination id, building the NavOptions from a builder lambda; args and extras
 * default to null.
 */
package app.ext2

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.Navigator
import androidx.navigation.navOptions

fun NavController.navigateWithOptions(
    @IdRes destinationId: Int,
    args: Bundle? = null,
    navigatorExtras: Navigator.Extras? = null,
    navOptionsBuilder: NavOptionsBuilder.() -> Unit,
) {
    navigate(
        destinationId,
        args,
        navOptions(navOptionsBuilder),
        navigatorExtras,
    )
}
