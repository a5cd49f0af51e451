/*
 * Runs the sign-in screen for either a password login or a re-check of stored credentials,
 * followed by an email code as a second factor. Password login goes to AuthController, and auth
 * errors come back through the observed error LiveData into onChanged. A second-factor error
 * stores the challenge, switches the screen state and requests a code. Typing six characters
 * submits the code and trades it for an access token. Login, password, code, screen state and
 * challenge are kept in SavedStateHandle, and one shared countdown job blocks actions until the
 * next attempt is allowed.
 */
package com.zentarix.client.ui.signin

import android.net.Uri
import com.zentarix.sdk.network.data.v5.AuthCodeSentResponse
import java.io.Serializable
import android.telephony.PhoneNumberUtils
import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.archive.AuthController
import app.archive.PasswordVerifier
import app.api.AuthStateRepository
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.signin.LoginActivity.LaunchMode
import com.zentarix.client.utility.AppUtils
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.SecondAuthFactorRequired
import com.zentarix.sdk.network.data.error.TwoFaError
import com.zentarix.sdk.network.service.v5.publicaccess.PublicAccessApi5Service
import logging.Logger
import app.ext.combineLatest
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.ui.common.ResourceStringProvider

/**
 * Implements Observer itself so it can be registered with observeForever on the shared auth error
 * LiveData. Because that registration has no lifecycle owner, onCleared has to remove it.
 */
class LoginViewModel(
    private val handle: SavedStateHandle
) : ViewModel(),
    KoinComponent,
    Observer<NetworkError?> {

    private val logger: Logger by inject()
    private val stringProvider: ResourceStringProvider by inject()
    private val authRepository: AuthController by inject()
    private val authInteractor: PasswordVerifier by inject()
    private val authStateHolder: AuthStateRepository by inject()
    private val userDataCache: UserDataCache by inject()

    /**
     * Construction fails with IllegalArgumentException unless the launching side put a LaunchMode
     * under KEY_LAUNCH_MODE.
     */
    val launchMode: LaunchMode = requireNotNull(handle.get<LaunchMode>(KEY_LAUNCH_MODE)) { "LaunchMode not provided" }

    init {
        // Registered here for the whole life of the view model and removed in onCleared.
        authStateHolder.authStateLiveData.error.observeForever(this)
        // A stored token without a cached login is discarded.
        if (userDataCache.login == null && createZentarixNetworkSdk().hasAccessToken()) {
            createZentarixNetworkSdk().assignAccessToken(null)
        }
    }

    /**
     * A saved value under the key wins over the default. Restored state survives process death
     * because LoginModelState is Serializable.
     */
    private val screenState = handle.getLiveData<LoginModelState>(KEY_SCREEN_STATE, LoginModelState.LoginViaPasswordState)
    val screen: LiveData<LoginModelState> get() = screenState

    /**
     * The default is the cached login passed through normalizeLogin, so a missing or phone-number
     * login starts as an empty string.
     */
    private val login = handle.getLiveData(KEY_LOGIN, userDataCache.login.normalizeLogin())
    val loginText: LiveData<String> get() = login
    private val pwd = handle.getLiveData(KEY_PASSWORD, "")
    val password: LiveData<String> get() = pwd

    /**
     * Has no replay and no buffer, so emit suspends until collectors take the event. An event
     * emitted while nothing collects is lost.
     */
    private val authEventChannel = MutableSharedFlow<UiEvent>()
    val authEventFlow: SharedFlow<UiEvent> = authEventChannel.asSharedFlow()

    /**
     * Starts true, meaning actions are enabled. Only startCountdown changes it: false while
     * waiting, true again when the wait ends.
     */
    private val loadingState = MutableLiveData<Boolean>(true)
    val actionsEnabled: LiveData<Boolean> get() = loadingState
    private val canSubmit = combineLatest(login, pwd) { login, password -> login.isNotBlank() && password.isNotBlank() }
    /**
     * Set to Unit when credentials are confirmed. The screen calls clearNavigation after handling
     * it so the same signal is not handled twice.
     */
    private val navigationEvents = MutableLiveData<Unit>()
    val navigation: LiveData<Unit> get() = navigationEvents
    private val messageState = MutableLiveData<LoginMessageModel?>()
    val message: LiveData<LoginMessageModel?> get() = messageState
    /**
     * Has no initial value, so it stays null until the first SecondAuthFactorRequired. resendCode,
     * selectTwoFaMethod and sendCode all checkNotNull it.
     */
    private val lastTwoFaData = handle.getLiveData<TwoFaData>(KEY_2FA_DATA)
    val authMethodLabel: LiveData<String> = lastTwoFaData.map { it.emailAuthMethod.value }

    private val code = handle.getLiveData(KEY_CODE, "")
    val codeText: LiveData<String> get() = code
    private val modalState = MutableLiveData<TwoFaModalMessage?>()
    val modal: LiveData<TwoFaModalMessage?> get() = modalState
    private val progressTextState = MutableLiveData("")
    val progressText: LiveData<String> get() = progressTextState

    fun onLoginChanged(newLogin: String) {
        login.value = newLogin
    }

    fun onPasswordChanged(newPassword: String) {
        pwd.value = newPassword
    }

    /**
     * Also serves as the restart path after an expired challenge. In LOGIN mode it resubmits the
     * stored login and password, and in CREDENTIALS_CONFIRMATION it re-verifies the password. Any
     * other mode does nothing.
     */
    fun onConfirmClicked() {
        code.value = ""
        when (launchMode) {
            LaunchMode.CREDENTIALS_CONFIRMATION -> verifyPassword()
            LaunchMode.LOGIN -> this.logIn()
            else -> Unit
        }
    }

    /**
     * Spaces are ignored when counting but are kept in what is sent, so "123 456" reaches sendCode
     * as "123 456". Every edit that lands on six characters triggers another submission.
     */
    fun onCodeChanged(newCode: String) {
        code.value = newCode
        if (newCode.replace(" ", "").length == 6) {
            sendCode(newCode)
        }
    }

    fun clearMessage() {
        messageState.value = null
    }

    fun clearNavigation() {
        navigationEvents.value = null
    }

    /**
     * Clears only when the shown modal has this id, so a late dismissal of an older modal cannot
     * hide a newer one.
     */
    fun dismissModal(messageId: String) {
        if (modalState.value?.id == messageId) {
            clearModal()
        }
    }

    private fun clearModal() {
        modalState.value = null
    }

    /**
     * Shows a progress modal and asks the server to resend the code, then starts the countdown
     * from the reply's wait time. An expired challenge restarts the flow through onConfirmClicked.
     * Network or missing-service failures show a retry modal that calls resendCode again.
     */
    fun resendCode() {
        viewModelScope.launch {
            val twoFaData = checkNotNull(lastTwoFaData.value) { "cannot resend code without available method" }

            ModalBuilder().apply {
                body = stringProvider.getString(R.string.dialog_sending_code_title)
                inProgress = true
            }.also { modalState.setValue(it.build()) }

            try {
                requirePublicApi5Service()
                    .resendAuthCode(
                        twoFaData.api5Host,
                        twoFaData.emailAuthMethod.id,
                        twoFaData.challengeToken
                    )
                    .executeAsync()
                    .let { startCountdown(it.resentUntilMillis) }
                clearModal()
            } catch (e: TwoFaError.ChallengeExpiredError) {
                clearModal()
                onConfirmClicked()
            } catch (e: TwoFaError.TooFrequentCodeRequest) {
                ModalBuilder().apply {
                    body = stringProvider.getString(R.string.dialog_too_frequent_code_request)
                    cancelAction = TwoFaModalMessage.Action(
                        stringProvider.getString(R.string.dialog_ok)
                    )
                }.also { modalState.setValue(it.build()) }
                // Applies a fixed one-minute wait locally. For example, with the clock at
                // 1,000,000 ms, actions stay disabled until 1,060,000 ms.
                startCountdown(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1))
            } catch (e: NetworkError) {
                logger.log(e)
                showRetryModal(::resendCode)
            } catch (e: ProviderUnavailableException) {
                logger.log(e)
                Firebase.crashlytics.recordException(e)
                showRetryModal(::resendCode)
            }
        }
    }

    fun onResetPasswordClicked() {
        viewModelScope.launch {
            // Only LOGIN mode pre-fills the reset request with the typed login; other modes send
            // null.
            val login = if (launchMode == LaunchMode.LOGIN) this@LoginViewModel.login.value else null
            authEventChannel.emit(UiEvent.PasswordReset(login))
        }
    }

    fun onSignUpClicked() {
        viewModelScope.launch {
            authEventChannel.emit(UiEvent.SignUp)
        }
    }

    /**
     * Shows a validation message instead of calling the controller when the login fails
     * AppUtils.isValidEmail. Nothing is returned here; second-factor and lockout errors reach this
     * view model only through onChanged.
     */
    private fun logIn() {
        val login = checkNotNull(this.login.value) { "login must not be null" }
        val password = checkNotNull(pwd.value) { "password must not be null" }

        if (!AppUtils.isValidEmail(login)) {
            messageState.value = LoginMessageModel(
                stringProvider.getString(R.string.dialog_email_validation_title),
                stringProvider.getString(R.string.dialog_email_validation_body),
            )
        } else {
            authRepository.logInUsingPassword(login, password)
        }
    }

    /**
     * Uses the cached login rather than the edited field. Navigation fires only if
     * verifyUsingPassword returns normally; any exception is printed and the screen stays as it
     * is.
     */
    private fun verifyPassword() {
        val login = checkNotNull(userDataCache.login) { "for $launchMode login must not be null" }
        val password = checkNotNull(pwd.value) { "password must not be null" }

        viewModelScope.launch {
            try {
                authInteractor.verifyUsingPassword(login, password)
                navigationEvents.value = Unit
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The retry callback does not clear the modal itself; the retried call replaces it with its
     * own progress modal. Cancel returns the screen to password entry.
     */
    private fun showRetryModal(retryAction: () -> Unit) {
        modalState.value = ModalBuilder().apply {
            body = stringProvider.getString(R.string.dialog_error_title)
            this.retryAction = TwoFaModalMessage.Action(
                label = stringProvider.getString(R.string.common_try_again),
                callback = retryAction
            )
            cancelAction = TwoFaModalMessage.Action(stringProvider.getString(R.string.common_cancel)) {
                screenState.value = LoginModelState.LoginViaPasswordState
            }
        }.build()
    }

    /**
     * Called from onChanged once a second factor is required, and it asks the server to send a
     * code through the stored method. Unlike resendCode, a too-frequent request here also switches
     * the screen back to password entry.
     */
    private fun selectTwoFaMethod() {
        viewModelScope.launch {
            val twoFaData = checkNotNull(lastTwoFaData.value) { "cannot select 2fa method" }

            ModalBuilder().apply {
                body = stringProvider.getString(R.string.dialog_sending_code_title)
                inProgress = true
            }.also { modalState.setValue(it.build()) }

            try {
                requirePublicApi5Service()
                    .selectAuthMethod(
                        twoFaData.api5Host,
                        twoFaData.emailAuthMethod.id,
                        twoFaData.challengeToken
                    )
                    .executeAsync()
                    .also { startCountdown(it.resentUntilMillis) }
                clearModal()
            } catch (e: TwoFaError.ChallengeExpiredError) {
                clearModal()
                onConfirmClicked()
            } catch (e: TwoFaError.TooFrequentCodeRequest) {
                ModalBuilder().apply {
                    body = stringProvider.getString(R.string.dialog_too_frequent_code_request)
                    cancelAction = TwoFaModalMessage.Action(
                        stringProvider.getString(R.string.dialog_ok)
                    )
                }.also { modalState.setValue(it.build()) }
                startCountdown(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1))
                screenState.setValue(LoginModelState.LoginViaPasswordState)
            } catch (e: NetworkError) {
                logger.log(e)
                showRetryModal(::selectTwoFaMethod)
            } catch (e: ProviderUnavailableException) {
                logger.log(e)
                Firebase.crashlytics.recordException(e)
                showRetryModal(::selectTwoFaMethod)
            }
        }
    }

    /**
     * Submits the code and hands the returned access token to AuthController with the typed login.
     * Only CREDENTIALS_CONFIRMATION also signals navigation. Each error type gets its own modal,
     * and a network failure retries with the same code.
     */
    private fun sendCode(code: String) {
        viewModelScope.launch {
            val twoFaData = checkNotNull(lastTwoFaData.value) { "cannot submit code without available method" }
            val login = checkNotNull(this@LoginViewModel.login.value) { "user login must not be null at this point" }

            ModalBuilder().apply {
                body = stringProvider.getString(R.string.dialog_sending_code_title)
                inProgress = true
            }.also { modalState.setValue(it.build()) }

            try {
                val accessToken = requirePublicApi5Service()
                    .submitAuthCode(
                        twoFaData.api5Host,
                        twoFaData.emailAuthMethod.id,
                        twoFaData.challengeToken,
                        code
                    )
                    .executeAsync()
                authRepository.loginUsingAccessToken(login, accessToken)
                if (launchMode == LaunchMode.CREDENTIALS_CONFIRMATION) {
                    navigationEvents.setValue(Unit)
                }
            } catch (e: TwoFaError.ChallengeExpiredError) {
                // The retry button restarts the whole challenge through onConfirmClicked rather
                // than resending within the expired one.
                ModalBuilder().apply {
                    body = stringProvider.getString(R.string.dialog_code_expired_body)
                    retryAction = TwoFaModalMessage.Action(stringProvider.getString(R.string.dialog_code_expired_retry)) {
                        onConfirmClicked()
                    }
                    cancelAction = TwoFaModalMessage.Action(stringProvider.getString(R.string.common_cancel)) {
                        screenState.setValue(LoginModelState.LoginViaPasswordState)
                    }
                }.also { modalState.setValue(it.build()) }
            } catch (e: TwoFaError.InvalidCode) {
                ModalBuilder().apply {
                    title = stringProvider.getString(R.string.dialog_invalid_code_title)
                    body = stringProvider.getString(R.string.dialog_invalid_code_body)
                    cancelAction = TwoFaModalMessage.Action(
                        stringProvider.getString(R.string.dialog_ok)
                    )
                }.also { modalState.setValue(it.build()) }
            } catch (e: TwoFaError.NoAttemptsLeft) {
                // Once no attempts remain, OK sends the user back to password entry, and the body
                // names the method's value.
                ModalBuilder().apply {
                    title = stringProvider.getString(R.string.dialog_invalid_code_no_attempts_title)
                    body = stringProvider.formatString(
                        R.string.dialog_invalid_code_no_attempts_body,
                        twoFaData.emailAuthMethod.value
                    )
                    cancelAction = TwoFaModalMessage.Action(stringProvider.getString(R.string.dialog_ok)) {
                        screenState.setValue(LoginModelState.LoginViaPasswordState)
                    }
                }.also { modalState.setValue(it.build()) }
            } catch (e: NetworkError) {
                logger.log(e)
                showRetryModal { sendCode(code) }
            } catch (e: ProviderUnavailableException) {
                logger.log(e)
                Firebase.crashlytics.recordException(e)
                showRetryModal { sendCode(code) }
            }
        }
    }

    /**
     * Holds at most one running countdown; starting a new one replaces the old one.
     */
    private var countdownJob: Job? = null

    // Disables actions and shows the remaining time until the given moment.
    private fun startCountdown(nextAttemptAllowedAtMillis: Long) {
        // Without this cancel, an older loop could set actions back to enabled while a newer wait
        // is still running.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            loadingState.value = false
            // For a target 10,500 ms ahead, the first pass shows "00:10" (10500 / 1000 = 10 s),
            // and each later pass runs one second on until the clock passes the target. A target
            // already in the past skips the loop, re-enables actions at once and leaves the
            // previous text.
            while (nextAttemptAllowedAtMillis >= System.currentTimeMillis()) {
                val diff = nextAttemptAllowedAtMillis - System.currentTimeMillis()
                progressTextState.value = DateUtils.formatElapsedTime(diff / 1000)
                delay(TimeUnit.SECONDS.toMillis(1))
            }
            loadingState.value = true
        }
    }

    /**
     * Only two error types are acted on; any other value, including null, is ignored. Challenge
     * data is stored before selectTwoFaMethod runs, because that method reads lastTwoFaData.value.
     */
    override fun onChanged(t: NetworkError?) {
        when (t) {
            is SecondAuthFactorRequired -> {
                lastTwoFaData.value = t.toTwoFaData()
                screenState.value = LoginModelState.TwoFaConfirmationRequired
                authStateHolder.nullifyError()
                selectTwoFaMethod()
            }
            is TwoFaError.TooManyLoginAttemptsError -> {
                // retryInMillis is relative to now, so it is turned into the absolute moment that
                // startCountdown expects.
                startCountdown(System.currentTimeMillis() + t.retryInMillis)
                authStateHolder.nullifyError()
            }
        }
    }

    /**
     * Required because observeForever keeps the registration alive until it is removed.
     */
    override fun onCleared() {
        authStateHolder.authStateLiveData.error.removeObserver(this)
        super.onCleared()
    }

    /**
     * Asks the SDK factory on every call. A null service becomes ProviderUnavailableException,
     * which the three code flows catch.
     */
    private fun requirePublicApi5Service(): PublicAccessApi5Service =
        createZentarixNetworkSdk().publicApi5Service ?: throw ProviderUnavailableException()

    /**
     * Keeps only the first listed method. An empty list makes first() throw
     * NoSuchElementException.
     */
    private fun SecondAuthFactorRequired.toTwoFaData(): TwoFaData = TwoFaData(
        challengeToken = challengeToken,
        api5Host = api5Host,
        emailAuthMethod = methods.first().let { method -> AuthMethod(method.id, method.value) }
    )

    /**
     * Private, so it is thrown and caught only inside this class.
     */
    private class ProviderUnavailableException : IllegalStateException("Public API v5 service is not available")

    /**
     * Serializable so the current screen survives process death in SavedStateHandle.
     */
    sealed class LoginModelState : Serializable {
        data object LoginViaPasswordState : LoginModelState()
        data object TwoFaConfirmationRequired : LoginModelState()
    }

    /**
     * The title may be null; logIn's validation message fills both fields.
     */
    data class LoginMessageModel(val title: String?, val body: String)

    sealed class UiEvent {

        object SignUp : UiEvent()
        data class PasswordReset(val email: String?) : UiEvent()
        data class Browser(val uri: Uri) : UiEvent()
    }

    /**
     * Defaults are no title, an empty body, no actions and no progress indicator; each flow sets
     * only what it needs.
     */
    private class ModalBuilder {
        var title: String? = null
        var body: String = ""
        var retryAction: TwoFaModalMessage.Action? = null
        var cancelAction: TwoFaModalMessage.Action? = null
        var inProgress = false
        fun build() = TwoFaModalMessage(
            title,
            body,
            retryAction,
            cancelAction,
            inProgress
        )
    }

    /**
     * Serializable so TwoFaData, which contains it, can be kept in SavedStateHandle.
     */
    private data class AuthMethod(val id: String, val value: String) : Serializable
    private data class TwoFaData(
        val challengeToken: String,
        val api5Host: String,
        val emailAuthMethod: AuthMethod
    ) : Serializable

    /** The reply gives the wait in seconds; the countdown takes the epoch millisecond it ends at. */
    private val AuthCodeSentResponse.resentUntilMillis: Long
        get() = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis((resendAfter ?: 0).toLong())

    /**
     * The id is declared in the body rather than the constructor, so it is left out of equals and
     * hashCode. Two modals with the same content compare equal yet have different ids.
     */
    data class TwoFaModalMessage(
        val title: String?,
        val body: String,
        val retryAction: Action?,
        val cancelAction: Action?,
        val isInProgress: Boolean
    ) {
        /**
         * Unique per instance, so a dismissal clears only the modal it was issued for.
         */
        val id = UUID.randomUUID().toString()

        // The default callback does nothing, so a button built from just a label only closes the
        // modal.
        data class Action(val label: String, val callback: () -> Unit = {})
    }

    /**
     * Turns null, or anything PhoneNumberUtils accepts as a global phone number (digits with an
     * optional leading plus), into an empty string; other values pass through unchanged.
     */
    private fun String?.normalizeLogin(): String {
        return if (this == null || PhoneNumberUtils.isGlobalPhoneNumber(this)) "" else this
    }

    /**
     * Keys for SavedStateHandle. KEY_LAUNCH_MODE must be present in the arguments the screen is
     * started with; the others are filled in by this view model.
     */
    companion object {
        private const val KEY_LAUNCH_MODE = "launch_mode"
        private const val KEY_LOGIN = "login"
        private const val KEY_PASSWORD = "password"
        private const val KEY_CODE = "code"
        private const val KEY_SCREEN_STATE = "screen_state"
        private const val KEY_2FA_DATA = "last_2fa_data"
    }
}
