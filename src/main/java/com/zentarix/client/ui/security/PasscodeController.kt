/*
 * Shows a four-digit PIN keypad that locks the app until the user types the stored PIN, passes
 * biometrics, or confirms identity again through a login screen. Digit taps fill a shared PIN
 * buffer, redraw the indicator dots and swap the fingerprint and delete buttons, and the fourth
 * digit triggers a check against the PIN cached for the current login. Every unlock path ends in
 * one method that marks the screen unlocked, sets the result RESULT_FIRST_USER and finishes. The
 * result starts as RESULT_CANCELED, so any other exit reports a cancel. The unlocked flag and the
 * launch sender extra decide whether usage time is refreshed or cleared.
 */
package com.zentarix.client.ui.security

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.updateLayoutParams
import com.zentarix.client.ColorIds
import com.zentarix.client.DimenIds
import com.zentarix.client.LayoutIds
import com.zentarix.client.StringIds
import com.zentarix.client.ViewIds2
import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.features.FeatureRegistry
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.signin.LoginActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.setVisible
import com.zentarix.sdk.network.data.v5.auth.LoginType
import app.analytics.AnalyticsTracker
import app.keystore.BiometricCipherProvider
import approvers.LoginConfig
import app.ui.binding.PinKeyboardBinding
import colors.StatusBarColors
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import java.util.concurrent.ExecutorService
import kotlin.math.min

/**
 * Контроллер пинкода
 */
class PasscodeController : BaseActivity() {
    companion object

    /**
     * Был ли введён верный пинкод.
     */
    private var unlocked = false

    /**
     * Байндинг вью.
     */
    private lateinit var binding: PinKeyboardBinding

    /**
     * Задаваемый на данный момент пинкод.
     */
    private val pinCode = StringBuilder()

    /**
     * Every view sized by the layout listener in setupViews: the ten digit buttons plus the
     * forgot, delete and fingerprint buttons, thirteen in all.
     */
    private val keypadViews = ArrayList<View>()

    private val userDataCache2: UserDataCache by inject()
    private val biometricPromptInfo: BiometricCipherProvider by inject()

    /**
     * Decides both whether the fingerprint button is shown and whether a biometric prompt is
     * started.
     */
    private val biometricAvailabilityChecker: BiometricApprover by inject(qualifier = named("BiometricLockEnabledApprover"))

    private val executor: ExecutorService by inject()

    /**
     * Лейбл `Неверный пинкод`
     */
    private lateinit var wrongPasswordLabel: TextView

    /**
     * Сравнивает пинкод для текущего аккаунта с текущим набираемым.
     * @return true, если пинкод верный.
     */
    private fun isPinCorrect(): Boolean {
        val login = userDataCache2.login
        val savedPin = userDataCache2.getPin(login)
        // TextUtils.equals also accepts nulls; the typed string is never null, so a login with no
        // stored PIN never matches.
        return TextUtils.equals(savedPin, pinCode.toString())
    }

    /**
     * Проверка пинкода и разблокировка, закрытие активити.
     */
    private fun verifyPin() {
        if (isPinCorrect()) {
            unlock()
        } else {
            wrongPasswordLabel.visibility = View.VISIBLE
            unlocked = false
            clearPin()
        }
    }

    /**
     * Добавление цифры к пинкоду.
     * @param i - Прибавляемая цифра.
     */
    private fun appendDigit(i: Int) {
        // Extra taps after four digits are ignored for the buffer, but they still reach the check
        // below.
        if (pinCode.length < 4) {
            pinCode.append(i.toString())
            updateIndicators()
        }
        // For example, with "123" stored, tapping 4 makes "1234". It is verified at once, then
        // either the screen unlocks or the buffer is cleared and the error label stays visible.
        if (pinCode.length >= 4) {
            verifyPin()
        } else {
            // Any new digit before the fourth hides a previous "wrong PIN" message.
            wrongPasswordLabel.visibility = View.INVISIBLE
        }
    }

    /**
     * Разблокировка.
     */
    private fun unlock() {
        unlocked = true
        setResult(RESULT_FIRST_USER)
        finish()
    }

    // region In-/Out-transitions
    /**
     * Обновление индикатора.
     */
    private fun updateIndicators(){
        val digitsWrapper = binding.digitsWrapper
        for (i in 0 until digitsWrapper.childCount) {
            val row = digitsWrapper.getChildAt(i)
            // Indicator i is activated while i is below the typed length: with two digits typed,
            // children 0 and 1 are lit and 2 and 3 are not.
            row.isActivated = (i < pinCode.length)
        }

        updateButtonVisibility()
    }
    /**
     * Настройка вьюшек.
     */
    private fun setupViews() {
        val activity = this

        val appName = "Acme Viewer"
        activity.findViewById<TextView>(ViewIds2.appName).text = appName

        AppUtils.ScreenOrientation.forceLandscape(activity)
        AppUtils.ScreenOrientation.forcePortrait(activity)

        wrongPasswordLabel = activity.findViewById(ViewIds2.wrongPasswordLabel)
        wrongPasswordLabel.visibility = View.INVISIBLE

        // Digit buttons are found by the resource names btn0 to btn9, and each click appends its
        // own index.
        for (i in 0..9) {
            val button = activity.findViewById<Button>(resources.getIdentifier(
                "btn$i", "id", packageName))
            button.setOnClickListener { appendDigit(i) }
            button.text = i.toString()
            keypadViews.add(button)
        }

        activity.findViewById<View>(ViewIds2.forgotPasswordButton).also { forgotPasswordButton ->
            forgotPasswordButton.setOnClickListener {
                onForgotPasswordClicked()
            }
            keypadViews.add(forgotPasswordButton)
        }

        val deleteButton = binding.deleteButton
        deleteButton.setOnClickListener { deleteLastDigit() }
        keypadViews.add(deleteButton)
        binding.fingerprintButton.also { button ->
            button.setOnClickListener { startBiometricPrompt() }
            keypadViews.add(button)
        }

        // Inflates one indicator per PIN digit into digitsWrapper. updateIndicators relies on
        // these children, so this must run before it is first called.
        LayoutInflater.from(binding.digitsWrapper.context).also { digitsLayoutInflater ->
            repeat(4) {
                digitsLayoutInflater.inflate(
                    LayoutIds.pinDigitIndicator, binding.digitsWrapper
                )
            }
        }

        val keyboardContainer = binding.keyboardTable
        val layoutListener = { v: View ->
            val keypadPadding = resources.getDimensionPixelSize(DimenIds.keypadPadding)
            val containerHeight = v.measuredHeight
            val containerWidth = v.measuredWidth

            val btnSize = min(containerWidth / 3, containerHeight / 4) - keypadPadding * 2

            for (keypadView in keypadViews) {
                keypadView.apply {
                    updateLayoutParams {
                        width = btnSize
                        height = btnSize
                    }
                }
            }
        }

        // If a layout pass has finished and none is pending, measured sizes are valid and buttons
        // are sized now. Otherwise sizing waits for the first layout.
        if (
            ViewCompat.isLaidOut(keyboardContainer)
                && !keyboardContainer.isLayoutRequested
        ) {
            layoutListener(keyboardContainer)
        } else {
            keyboardContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Removed first so that the layout request triggered by updateLayoutParams
                    // does not run the sizing again on every pass.
                    v.removeOnLayoutChangeListener(this)
                    layoutListener(v)
                }
            })
        }

        updateIndicators()
        // Offers biometrics as soon as the screen opens, if they are approved.
        startBiometricPrompt()
    }

    private fun onForgotPasswordClicked() {
        accountManager.trackEvent(
            "Код-пароль",
            "ForgotPassword",
            "Забыли пароль?"
        )
        // Without a current user nothing happens, apart from the analytics event above.
        val user = userRepository.userOrNull ?: return

        // Phone logins go to OTP confirmation only when OTP is enabled and the feature is
        // registered; email logins go to credentials. In every other case no screen opens.
        val loginActivityIntent = if (
            get<LoginConfig>().isOtpEnabled()
            && user.loginType == LoginType.PHONE) {
            FeatureRegistry.otpLoginFeature?.getOtpConfirmationIntent(this)
        } else if (user.loginType == LoginType.EMAIL) {
            LoginActivity.createCredentialsIntent(this)
        } else {
            null
        }

        if (loginActivityIntent != null) {
            // Request code 100 is matched in onActivityResult, where a RESULT_OK unlocks this
            // screen.
            startActivityForResult(loginActivityIntent, 100)
        }
    }

    private fun updateButtonVisibility() {
        // The fingerprint button takes the delete button's place only while nothing is typed and
        // biometrics are approved; after one digit, delete is shown.
        if (pinCode.isEmpty() && biometricAvailabilityChecker.isApproved()) {
            binding.fingerprintButton.setVisible(true)
            binding.deleteButton.setVisible(false)
        } else {
            binding.fingerprintButton.setVisible(false)
            binding.deleteButton.setVisible(true)
        }
    }

    private fun startBiometricPrompt() {
        if (biometricAvailabilityChecker.isApproved()) {
            // Only success is handled. Errors, failures and the negative button leave the keypad
            // in place for manual entry.
            val biometricPrompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    unlock()
                }
            })

            val cryptoObject = biometricPromptInfo.createCryptoObject()

            // PromptInfo requires negative button text when device credentials are not allowed, so
            // both resource strings are needed.
            biometricPrompt.authenticate(BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Acme Viewer")
                    .setSubtitle(getString(StringIds.biometricPromptSubtitle))
                    .setNegativeButtonText(getString(StringIds.biometricPromptNegativeButton))
                    .build(), cryptoObject)
        }
    }

    private fun clearPin() {
        pinCode.clear()
        updateIndicators()
    }

    // endregion In-/Out-transitions

    // region Actions
    /**
     * Кнопка удаления последней цифры.
     */
    private fun deleteLastDigit() {
        if (pinCode.isNotEmpty()) {
            pinCode.deleteCharAt(pinCode.lastIndex)
        }
        updateIndicators()
    }

    override fun recordUsageTime() {
        // Usage time is refreshed only after a successful unlock or when opened from the PIN
        // editor. Otherwise it is cleared, so leaving a locked screen does not count as use.
        if (unlocked || isOpenedFromPasscodeEditor()) {
            this.userDataCache.updateUsageTime()
        } else {
            this.userDataCache.unsetUsageTime()
        }
    }

    /**
     * Ли открыта из изменения пинкода
     * @return true, если да.
     */
    private fun isOpenedFromPasscodeEditor(): Boolean {
        return intent.getStringExtra("SENDER") == "PASSCODE_EDITOR"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100 && resultCode == android.app.Activity.RESULT_OK) {
            // Достоверность аутентификации пользователя подтверждена OTP/пассвордом.
            unlock()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        val sender = intent.getStringExtra("SENDER")
        // From the PIN editor, back closes this screen normally, and the result stays
        // RESULT_CANCELED.
        if (sender == "PASSCODE_EDITOR") {
            super.onBackPressed()
        } else if (sender == "APPLICATION") {
            // When launched by the application, back never finishes the lock screen. The task goes
            // to the background, or the home screen is opened if moving fails.
            if (!moveTaskToBack(true)) {
                val intent = Intent().apply {
                    action = Intent.ACTION_MAIN
                    addCategory(Intent.CATEGORY_HOME)
                }
                startActivity(intent)
            }
        } else {
            super.onBackPressed()
        }
    }
    // endregion Actions

    // region State
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Draws edge to edge, so the system bars show the window background unless the fallback
        // below applies.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = PinKeyboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val window = window
        val insetsController = WindowCompat.getInsetsController(window, binding.root)
        val hexColor = StatusBarColors.resolveColor(
            binding.root.context,
            android.R.attr.colorBackground,
            PasscodeController::class.java.simpleName
        )
        val lightBg = StatusBarColors.isLight(hexColor)
        insetsController.apply {
            isAppearanceLightStatusBars = lightBg
            isAppearanceLightNavigationBars = lightBg
        }
        window.apply {
            // If the insets controller does not report the light or dark appearance just
            // requested, each bar gets the opaque system bar color instead of transparency so its
            // icons stay readable.
            statusBarColor = if (insetsController.isAppearanceLightStatusBars != lightBg) {
                ContextCompat.getColor(this@PasscodeController, ColorIds.systemBarBackground)
            } else {
                Color.TRANSPARENT
            }
            navigationBarColor = if (insetsController.isAppearanceLightNavigationBars != lightBg) {
                ContextCompat.getColor(this@PasscodeController, ColorIds.systemBarBackground)
            } else {
                Color.TRANSPARENT
            }
        }
        setupViews()

        // Default result for every exit except unlock(), which replaces it.
        setResult(RESULT_CANCELED)

        val authStateLiveData = this.authState.authStateLiveData
        // Losing authorization while locked runs the logout scenario and closes this screen.
        authStateLiveData.value.observe(this) { isAuthorized ->
            if (isAuthorized == false) {
                loginScenarioHandler.runLogoutScenario(
                    authState.authStateLiveData.error.value, "logout", this
                )
                finish()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val pinCode = savedInstanceState.getString("pin")
        this.pinCode.apply {
            clear()
            // A missing saved value restores an empty buffer; the indicators are then redrawn to
            // match.
            append(pinCode ?: "")
        }
        updateIndicators()
    }

    override fun onResume() {
        super.onResume()
        // Clears usage time every time the screen is shown, until recordUsageTime records it
        // again.
        this.userDataCache.unsetUsageTime()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("pin", pinCode.toString())
        super.onSaveInstanceState(outState)
    }

    override fun requiresLogin(): Boolean {
        return false
    }
    // endregion State
}
