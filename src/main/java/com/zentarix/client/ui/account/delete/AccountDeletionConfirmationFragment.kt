/*
 * Shows an account-deletion confirmation screen with a password field as a Compose view inside a
 * fragment, and turns the view model's events into navigation. The view model holds the screen
 * state, and the screen draws it. Password edits, the keyboard's done action, the confirm and
 * cancel buttons and the system back press are all passed to view-model methods. The view model
 * answers through three flows: state for drawing, submits for clearing focus, and events for
 * navigation, which is collected from onCreate.
 */
package com.zentarix.client.ui.account.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.ext2.awaitCreated
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.AppUtils
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

internal class AccountDeletionConfirmationFragment : Fragment() {

    // region View model

    private val viewModel: AccountDeletionConfirmationViewModel by viewModels {
        // Both constructor dependencies are resolved from Koin with get() when the view model is
        // first created.
        AccountDeletionConfirmationViewModel.Factory(
            userDataCache = get(),
            verifyInteractor = get(),
        )
    }

    // endregion View model

    // region Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The controller is looked up once, before the coroutine starts, so the navigation calls
        // below reuse it.
        val navController = findNavController()
        lifecycleScope.launch {
            // Events are only collected after the host activity reports it has been created.
            requireActivity().awaitCreated()
            // flowWithLifecycle collects only while the fragment's lifecycle is at least STARTED,
            // so navigation is not attempted while the fragment is stopped.
            viewModel.events
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    when (event) {
                        AccountDeletionConfirmationViewModel.ViewEvent.Completed -> {
                            navController.navigate(AccountDeletionConfirmNavigation.confirmActions())
                        }

                        AccountDeletionConfirmationViewModel.ViewEvent.Dismissed -> {
                            navController.navigate(AccountDeletionConfirmNavigation.successActions())
                        }
                    }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.ScreenOrientation.forceLandscape(requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): ComposeView = ComposeView(requireContext()).apply {
        // The composition is disposed with the fragment's view lifecycle, not the fragment's own,
        // so it is rebuilt each time the view is recreated.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            ZentarixTheme {
                val state by viewModel.state.collectAsState()
                val keyboardController = LocalFocusManager.current
                // Keyed on the view model, so this runs once per composition; each submits
                // emission clears focus from the password field.
                LaunchedEffect(viewModel) {
                    viewModel.submits.collect {
                        keyboardController.clearFocus()
                    }
                }
                // Always enabled, so system back calls backPressed instead of popping the back
                // stack directly.
                BackHandler(
                    enabled = true,
                    onBack = viewModel::backPressed,
                )
                AccountDeletionConfirmationScreen(
                    uiState = state,
                    onPasswordChange = viewModel::passwordChanged,
                    onDoneKeyboardActionClick = viewModel::doneKeyboardActionClicked,
                    onConfirmClick = viewModel::confirmClicked,
                    onCancelClick = viewModel::cancelClicked,
                )
            }
        }
    }

    // endregion Fragment
}
