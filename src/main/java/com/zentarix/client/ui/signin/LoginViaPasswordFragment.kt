/*
 * Hosts two Compose screens in one ComposeView: password sign-in and credential confirmation,
 * picked by the shared view model's launch mode. The activity-scoped LoginViewModel holds the
 * login text, the password and one-shot events. The fragment collects those events from onCreate
 * to start registration, the reset-password activity or a browser, and shows the model's messages
 * as dialogs once the view exists. Cloud selection runs in a separate activity: an OK result
 * rebuilds the network SDK, hands it to the banner service and the holder, and pushes fresh cloud
 * info into cloudInfoState, which the login screen reads.
 */
package com.zentarix.client.ui.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import holders.CloudInfoHolder
import holders.NetworkSdkHolder
import com.zentarix.client.common.NetworkSdkFactory as NetworkSdkUpdater
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.select_cloud.SelectCloudController
import com.zentarix.feature.abstraction.LoginScenarioHandler
import com.zentarix.feature.banner.data.BannerManager
import com.zentarix.feature.banner.sevice.BannerServiceProvider
import com.zentarix.feature.banner.ui.rememberUpdatedBannerHostState
import com.zentarix.sdk.network.data.v5.CloudInfo
import approvers.LoginConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import notifications.CloudNotifier
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

class LoginViaPasswordFragment : Fragment() {

    private val cloudInfoHolder: CloudInfoHolder<CloudInfo> by inject(named("CloudInfo"))
    private val cloudInfoHandler: CloudNotifier by inject()
    private val loginScenarioHandler: LoginScenarioHandler by inject()
    private val bannerManager: BannerManager by inject()
    private val featureFlags: LoginConfig by inject()
    /**
     * activityViewModels scopes the model to the host activity, so its login text and password
     * outlive this fragment's view.
     */
    private val viewModel: LoginViewModel by activityViewModels()

    /**
     * Seeded from the holder when the fragment is constructed, which forces the lazy Koin lookup
     * then; the value may be null, and afterwards only onActivityResult changes it.
     */
    private val cloudInfoState = MutableStateFlow(cloudInfoHolder.get())

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ZENTARIX_CLOUD_SELECTION) {
            // A cancelled selection leaves the SDK, holder and state untouched, and still does not
            // reach super.
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            // A different cloud was selected: rebuild the SDK and hand it to its users
            val sdk =
                get<NetworkSdkUpdater>().replaceSdk(
                    get(),
                    false
                )
            // The banner service and the shared holder both receive this same instance, so later
            // network and banner work use the newly selected cloud.
            get<BannerServiceProvider>().onNetworkUpdated(sdk)
            get<NetworkSdkHolder>().sdk = sdk
            // Re-read after the swap so the state matches what the selection stored; a null holder
            // value cancels the cloud selection instead of showing one.
            cloudInfoState.value = cloudInfoHolder.get()
            if (cloudInfoState.value != null) {
                cloudInfoHandler.showCloudSelection(cloudInfoState.value!!)
            } else {
                cloudInfoHandler.cancelCloudSelection()
            }
            return
        } else {
            // Any other request code keeps the default Fragment handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launched once per fragment instance, not per view; flowWithLifecycle collects only while
        // the lifecycle is at least STARTED, so requireContext and startActivity run while
        // attached.
        lifecycleScope.launch {
            viewModel.authEventFlow
                .flowWithLifecycle(lifecycle)
                .collect {
                    when (it) {
                        is LoginViewModel.UiEvent.SignUp -> {
                            loginScenarioHandler.runRegisterScenario(requireContext())
                        }

                        is LoginViewModel.UiEvent.PasswordReset -> {
                            val rp = ResetPasswordActivity::class.java
                            val intent = Intent(requireActivity(), rp)
                            // The reset-password activity reads the event's email from the "email"
                            // extra.
                            intent.putExtras(
                                bundleOf(
                                    "email" to it.email
                                )
                            )
                            startActivity(intent)
                        }

                        is LoginViewModel.UiEvent.Browser -> {
                            val browserIntent = Intent(Intent.ACTION_VIEW, it.uri)
                            startActivity(browserIntent)
                        }
                    }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle; null values are skipped, and clearMessage runs after each
        // dialog, so a recreated view's new observer does not get the same message again as
        // LiveData's latest value.
        viewModel.message.observe(viewLifecycleOwner) {
            val messageModel = it ?: return@observe
            MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(messageModel.title)
                setMessage(messageModel.body)
                setPositiveButton(android.R.string.ok, null)
                show()
            }
            viewModel.clearMessage()
        }
    }

    @Composable
    private fun loginUiState(model: LoginViewModel): LoginViaPasswordUiState {
        // Both fields read as empty strings until the LiveData has a value.
        val login by model.loginText.observeAsState("")
        val password by model.password.observeAsState("")
        // collectAsState makes the screen recompose when onActivityResult sets a new cloud.
        val cloudInfo by cloudInfoState.collectAsState()
        return LoginViaPasswordUiState(
            email = login,
            password = password,
            selectedCloudDescription = cloudInfo?.describeCloudInfo(),
        )
    }

    /**
     * Produces two lines: for id A, idPrefix B and api4Host H the text is "A (B)", a line break,
     * then "H".
     */
    private fun CloudInfo.describeCloudInfo(): String {
        return "$id (${idPrefix})\n$api4Host"
    }

    @Composable
    private fun resetPasswordUiState(model: LoginViewModel): ResetPasscodeUiState {
        val login by model.loginText.observeAsState("")
        val password by model.password.observeAsState("")
        return ResetPasscodeUiState(
            email = login,
            password = password
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed rather than
            // when the view leaves the window, so the UI survives detach and reattach.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                ZentarixTheme {
                    LoginScreensDefaults.TransparentSystemBarsEffect()
                    when (viewModel.launchMode) {
                        LoginActivity.LaunchMode.LOGIN -> {
                            // Banner host state is created only in login mode, using the STATIC
                            // banner mode.
                            val bannerState = rememberUpdatedBannerHostState(
                                bannerManager,
                                BannerManager.Mode.STATIC
                            )
                            // The sign-up entry is shown only when isSingleLogin is false; all
                            // other actions go straight to view model handlers.
                            LoginViaPasswordScreen(
                                bannerHostState = bannerState,
                                uiState = loginUiState(viewModel),
                                onEmailChange = viewModel::onLoginChanged,
                                onPasswordChange = viewModel::onPasswordChanged,
                                onResetPasswordClick = viewModel::onResetPasswordClicked,
                                onSignInClick = viewModel::onConfirmClicked,
                                // A 5 s press on Sign in opens the cloud choice; its result comes back
                                // to onActivityResult under ZENTARIX_CLOUD_SELECTION (the fragment's
                                // call: the ComposeView's own hidden one would keep the result).
                                onSignInLongClick = {
                                    this@LoginViaPasswordFragment.startActivityForResult(
                                        Intent(requireContext(), SelectCloudController::class.java),
                                        ZENTARIX_CLOUD_SELECTION
                                    )
                                },
                                onSignUpClick = viewModel::onSignUpClicked,
                                showSignUp = !featureFlags.isSingleLogin,
                            )
                        }

                        LoginActivity.LaunchMode.CREDENTIALS_CONFIRMATION -> {
                            // This screen shows the email from loginText but passes no
                            // email-change callback, so only the password is editable; reset and
                            // confirm reuse the login screen's handlers.
                            ResetPasscodeScreen(
                                uiState = resetPasswordUiState(viewModel),
                                onPasswordChange = viewModel::onPasswordChanged,
                                onResetPasswordClick = viewModel::onResetPasswordClicked,
                                onSignInClick = viewModel::onConfirmClicked,
                            )
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Only compared in onActivityResult to recognise the cloud-selection result.
         */
        private const val ZENTARIX_CLOUD_SELECTION: Int = 39973
    }
}
