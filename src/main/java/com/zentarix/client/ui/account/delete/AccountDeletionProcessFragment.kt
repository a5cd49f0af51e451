package com.zentarix.client.ui.account.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.api.UserRepository
import app.archive.AuthController
import app.ext2.awaitCreated
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.AppUtils
import com.zentarix.feature.abstraction.LoginScenarioHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class AccountDeletionProcessFragment : Fragment() {

    private val loginScenarioHandler: LoginScenarioHandler by inject()
    private val viewModel by viewModels<AccountDeletionProcessViewModel> {
        AccountDeletionProcessViewModel.ViewModelFactory(
            get<UserRepository>(),
            get<AuthController>(),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured once in onCreate and reused by every Cancel event.
        val navController = findNavController()
        // Handlers call requireActivity() and requireContext(), so collection starts only once the
        // activity is created, and pauses while the lifecycle is below STARTED.
        lifecycleScope.launch {
            requireActivity().awaitCreated()
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    when (event) {
                        AccountDeletionProcessViewModel.NavigationEvent.BackToHome -> {
                            // Logout runs with reason "deleteUser" before finish(), while the
                            // fragment is still attached for requireContext().
                            loginScenarioHandler.runLogoutScenario(
                                null,
                                "deleteUser",
                                requireContext()
                            )
                            requireActivity().finish()
                        }

                        // Cancel navigates through ViewIds2.homeAction without arguments.
                        AccountDeletionProcessViewModel.NavigationEvent.Cancel -> {
                            val action =
                                AccountDeletionSuccessNavigation.successActions()
                            navController.navigate(action)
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
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // Ties the composition to the fragment's view lifecycle, so it is disposed on
            // onDestroyView rather than kept until the fragment is destroyed.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                ZentarixTheme {
                    val uiState =
                        viewModel.stateFlow.collectAsState()
                    // Always enabled, so system back never pops this screen directly; the view
                    // model decides what back does.
                    BackHandler(enabled = true) { viewModel.backPressed() }
                    AccountDeletionProcessScreen(
                        uiState = uiState.value,
                        onBackToHomeClick = viewModel::backToHomeClicked,
                        onRetryClick = viewModel::retryDeletion,
                        onCancelClick = viewModel::cancelClicked
                    )
                }
            }
        }
    }
}
