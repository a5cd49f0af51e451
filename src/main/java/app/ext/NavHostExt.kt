package app.ext

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

fun AppCompatActivity.findNavController(fragmentContainerId: Int): NavController {
    // The cast throws if the container is empty or holds another fragment.
    val navHostFragment = supportFragmentManager.findFragmentById(fragmentContainerId) as NavHostFragment
    return navHostFragment.navController
}

/** The NavController of the activity's one NavHostFragment, for screens with a single host. */
fun AppCompatActivity.findNavController(): NavController =
    supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first().navController
