/*
 * Shows a blocking progress dialog while login or after-login data loading is running, and an
 * error dialog when either fails, using LiveData observers tied to the activity's lifecycle.
 * Progress changes from both sources lead to onAuthProgressChanged, which rechecks both states
 * after a short delay, so one dialog covers both. Error changes from the auth state lead to
 * onAuthError, which uses the auth error first and otherwise the after-login data error. Dialogs
 * are created in coroutines of a scope built from the provider, and onDestroy dismisses them and
 * cancels that scope. popupsEnabled gates the progress dialog and errorPopupsEnabled gates the
 * error dialog.
 */
package com.zentarix.client.utility

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.distinctUntilChanged
import app.archive.AuthController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.SecondAuthFactorRequired
import com.zentarix.sdk.network.data.error.TwoFaError
import com.zentarix.sdk.network.networkcall.CallCanceledError
import kotlin.reflect.KClass
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import app.api.LoginDataRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.ui.common.hasError
import app.ui.common.isInProgress

class AuthPopupsUiComponent(
    private val appCompatActivity: AppCompatActivity,
    private val authInteractor: AuthController,
    private val afterLoginDataRepository: LoginDataRepository,
    dispatchersProvider: ScopeProvider,
    private val errorMessageResolver: NetworkErrorMapper,
    private val progressText: String? = null,
    val errorsToIgnore: List<KClass<*>> = listOf(
        SecondAuthFactorRequired::class,
        TwoFaError.TooManyLoginAttemptsError::class
    )
) : DefaultLifecycleObserver,
        KoinComponent {

    private var progressDialog: Dialog? = null

    private var errorDialog: Dialog? = null
    private val authService: Logger by inject()
    /**
     * Cancelled in onDestroy, so no dialog coroutine from this component keeps running after the
     * activity is destroyed.
     */
    private val scope = dispatchersProvider.toScope()
    var popupsEnabled = true
        private set
    var errorPopupsEnabled = true
    /**
     * Holds the latest error-dialog coroutine, so a new error cancels one that is still pending.
     */
    private var authErrorJob: Job? = null

    init {
        // Registering as an observer is what makes onDestroy run and clean up the dialogs and the
        // scope.
        appCompatActivity.lifecycle.addObserver(this)

        authInteractor
                .authStateLiveData
                .progress
                .distinctUntilChanged()
                .observe(appCompatActivity) {
                    if (popupsEnabled) onAuthProgressChanged()
                }
        afterLoginDataRepository
                .afterLoginDataLiveData
                .progress
                .distinctUntilChanged()
                .observe(appCompatActivity) {
                    if (popupsEnabled) onAuthProgressChanged()
                }

        authInteractor.authStateLiveData
                .error
                .observe(appCompatActivity) {
                    // A null error still calls onAuthError, which shows nothing unless the
                    // after-login data repository has its own error.
                    if (errorPopupsEnabled && (it == null || it::class !in errorsToIgnore)) {
                        onAuthError()
                    }
                }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        progressDialog?.dismiss()
        progressDialog = null

        errorDialog?.dismiss()
        errorDialog = null

        scope.cancel()
    }

    private fun onAuthProgressChanged() {
        scope.launch {
            // Waiting 16 ms before reading both states lets a change in one source be checked
            // together with a change in the other that arrives right after it.
            delay(16)
            authService.log("onAuthProgressChanged")
            progressDialog = when {
                authInteractor.authStateLiveData.isInProgress() ||
                        afterLoginDataRepository
                                .afterLoginDataLiveData
                                .isInProgress() -> {
                    // Returning from the launch skips the assignment, so a dialog that is already
                    // showing is kept and not duplicated.
                    if (progressDialog?.isShowing == true) return@launch
                    MaterialAlertDialogBuilder(appCompatActivity).apply {
                        setMessageText(progressText ?: context.getString(R.string.vEvents_msgLoading))
                        // Cancel is the only way to close this dialog, because it is not
                        // cancelable, and it asks the controller to drop the pending login.
                        setNegativeButton(R.string.cancel) { _, _ ->
                            authInteractor.cancelPendingLogin()
                        }
                        setCancelable(false)
                    }.show()
                }
                else -> {
                    // When neither source is in progress, the dialog is dismissed and the field is
                    // cleared to null.
                    progressDialog?.dismiss()
                    null
                }
            }
        }
    }

    private fun onAuthError() {
        authErrorJob?.cancel()
        authErrorJob = scope.launch {
            if (authInteractor.authStateLiveData.hasError() ||
                afterLoginDataRepository
                        .afterLoginDataLiveData
                        .hasError()
            ) {
                val error =
                    authInteractor.authStateLiveData.error.value
                            ?: afterLoginDataRepository
                                    .afterLoginDataLiveData
                                    .error
                                    .value

                if (error == null) return@launch
                // An error dialog still on screen is kept, and a newer error is not shown over it.
                if (errorDialog?.isShowing == true) return@launch

                errorDialog?.dismiss()
                errorDialog = null

                // A cancelled call clears the old dialog reference but shows nothing.
                if (error is CallCanceledError) return@launch

                errorDialog = MaterialAlertDialogBuilder(appCompatActivity).apply {
                    setTitle(R.string.zentarix_error)
                    // AuthError gets a fixed invalid-data message, and every other error is turned
                    // into text by the mapper.
                    val message = when (error) {
                        is AuthError -> context.getString(R.string.app_login_error_invalid_data)
                        else -> errorMessageResolver.getErrorMessage(error)
                    }
                    setMessage(message)
                    // Only for an AuthError does pressing OK report back to the controller that
                    // the error was shown.
                    setPositiveButton(R.string.ok) { _, _ ->
                        if (error is AuthError)
                            authInteractor.setAuthErrorShown()
                    }
                    setCancelable(false)
                }.show()
            }
        }
    }
}
