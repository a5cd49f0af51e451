/*
 * Shows the password reset screen and wires it to ResetPasswordViewModel in two directions. The UI
 * is redrawn from the view model's state flow, and text and button input goes back to view model
 * methods. A separate one-shot event flow lets the view model close the activity on BackToLogin.
 * While the state's phase is an error, a dialog is drawn on top of the screen.
 */
package com.zentarix.client.ui.signin

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.PasscodeLockActivity
import com.zentarix.client.utility.AppUtils
import kotlinx.coroutines.launch

class ResetPasswordActivity : PasscodeLockActivity() {
    private val viewModel: ResetPasswordViewModel by viewModels()

    /**
     * The screen is reached before the user is signed in, so it must open without a logged-in
     * session.
     */
    override fun requiresLogin(): Boolean = false

    fun skipPasscodeLock(): Boolean = false

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // flowWithLifecycle pauses collection whenever the activity is below the STARTED
            // state.
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    when (event) {
                        // BackToLogin just finishes this activity, which returns to whatever
                        // started it; other events are ignored here.
                        ResetPasswordViewModel.ResetPasswordEvent.BackToLogin -> finish()
                        else -> {}
                    }
                }
        }

        // Drawing starts behind the system bars, and TransparentSystemBarsEffect sets their look inside
        // the theme.
        WindowCompat.setDecorFitsSystemWindows(this.window, false)
        setContent {
            ZentarixTheme {
                LoginScreensDefaults.TransparentSystemBarsEffect()
                val uiState by viewModel.uiStateFlow.collectAsState()

                ResetPasswordScreen(
                    uiState = uiState,
                    onEmailChange = viewModel::updateEmail,
                    onRequestNewPasswordClick = viewModel::requestNewPasswordClicked,
                    onBackToLoginClick = viewModel::backToLoginClicked,
                )

                // The dialog's confirm button calls resetError, and the dialog shows only while
                // the phase is Error.
                when (val phase = uiState.phase) {
                    is ResetPasswordPhase.Error -> {
                        ResetPasswordErrorDialog(
                            email = uiState.email,
                            errorType = phase.type,
                            onConfirmButtonClick = viewModel::resetError
                        )
                    }
                    else -> {}
                }
            }
        }

        AppUtils.ScreenOrientation.forceLandscape(this)
        AppUtils.ScreenOrientation.forcePortrait(this)
    }
}
