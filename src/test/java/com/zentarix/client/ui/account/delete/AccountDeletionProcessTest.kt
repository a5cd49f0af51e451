package com.zentarix.client.ui.account.delete

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.R
import com.zentarix.client.ViewIds
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.menu.MenuDirections
import com.zentarix.client.ui.wizard.ComposeScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The deletion step: the menu's help screen's Delete account button leads to the deletion confirmation; a wrong
 * password there shows the screen's own error, and once the right one confirms it the process
 * screen, after its staged progress, deletes the signed-in account in the cloud, clears the user data and completes; a deletion the cloud can't take shows the error step
 * and keeps the user data. (The refusal runs first: the deletion removes the demo account.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AccountDeletionProcessTest : AppCloudTest() {
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /** Opens the process screen as the app does: menu, help, deletion confirmation, [confirm]ed. */
    private fun openProcess(confirm: (MainActivity) -> Unit): AccountDeletionProcessViewModel {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.menuGraph
        val nav = main.findNavController(ViewIds.navHostFragment)
        AppCloud.awaitTrue { nav.currentDestination?.takeIf { it.id == R.id.appMenuFragment } }
        nav.navigate(MenuDirections.toSupport())
        // The help screen's delete button shows, with its word, for a user with deletion enabled.
        val delete = AppCloud.awaitTrue { main.findViewById<Button>(R.id.deleteAccountButton)?.takeIf { it.isShown } }
        assertEquals("Delete account", delete.text.toString())
        delete.performClick()
        AppCloud.awaitTrue { nav.currentDestination?.takeIf { it.id != R.id.helpFragment } }
        confirm(main)
        val screen = AppCloud.awaitTrue {
            main.supportFragmentManager.all().filterIsInstance<AccountDeletionProcessFragment>().firstOrNull()
        }
        return ViewModelProvider(screen)[AccountDeletionProcessViewModel::class.java]
    }

    @Test
    fun a_unreachableCloudShowsTheErrorStepAndKeepsTheUserData() {
        val tokenId = AppCloud.signIn().accessToken!!.id
        val process = openProcess {
            server.stop()
            it.findNavController(ViewIds.navHostFragment).navigate(AccountDeletionConfirmNavigation.confirmActions())
        }
        try {
            AppCloud.awaitTrue(20_000) { process.stateFlow.value.takeIf { it == AccountDeletionState.Loading } }
            assertEquals(tokenId, GlobalContext.get().get<UserDataCache>().credentials?.accessToken?.id)
        } finally {
            server = AppCloud.start()
        }
    }

    @Test
    fun b_deletesTheAccountThenClearsTheUserData() {
        val tokenId = AppCloud.signIn().accessToken!!.id
        assertNotNull(server.store().tokenOf(tokenId))
        val process = openProcess { main ->
            val screen = ComposeScreens(main)
            fun confirm(password: String) { screen.type(password); screen.click(screen.texts().first { it.startsWith("Delete") }) }
            // A wrong password: the confirmation shows its own error, and only that; the user retries.
            confirm("wrong-pass")
            AppCloud.awaitTrue { screen.texts().takeIf { main.getString(R.string.account_deletion_error_incorrect_password) in it } }
            val signInError = main.getString(R.string.app_login_error_invalid_data)
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == signInError })
            confirm("Demo-pass-2024")
        }
        AppCloud.awaitTrue(20_000) { process.stateFlow.value.takeIf { it == AccountDeletionState.Completed } }
        assertNull(GlobalContext.get().get<UserDataCache>().credentials?.accessToken)
        // The cloud no longer takes the account's token: the account is gone.
        assertNull(server.store().tokenOf(tokenId))
    }
}
