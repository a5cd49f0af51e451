/*
 * Runs a settings screen where the user turns a numeric passcode on or off, sets a new one by
 * typing it twice, and turns biometric unlock on or off. The current step (select, enter,
 * re-enter) is kept in the activity intent under "PASSCODE_ACTION": showState writes it, and
 * advanceState, onBackPressed and the input checks read it back. Typing and keyboard actions call
 * advanceState, which checks the fields and moves one step forward. When the PIN has not yet been
 * confirmed, a toggle first opens PasscodeController, and onActivityResult applies or reverts the
 * change. Saving writes to userDataCache and sets the result returned to the caller.
 */
package com.zentarix.client.ui.settings

import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import analytics.logBundleEvent
import com.zentarix.client.R
import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.ui.ToolbarActivity
import com.zentarix.client.ui.security.PasscodeController
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.widget.MutableCheckListener
import app.ui.binding.PasscodeSettingsBinding
import app.passcode.PasscodeState

class EnterPasscodeController : ToolbarActivity() {
    companion object {
        /**
         * Builds the intent for changing an existing PIN. It marks the PIN as already confirmed,
         * so toggles apply without PasscodeController. It opens straight at the enter step. It
         * sets the change flag, so finishSetup returns RESULT_OK and finishes, and back from the
         * enter step leaves the screen.
         */
        fun createIntent(from: Activity): Intent {
            val intent = Intent(from, EnterPasscodeController::class.java);
            intent.putExtra("PIN_VALIDATION_COMPLETED", true)
            intent.putExtra("PASSCODE_ACTION", PasscodeState.ENTER_PASSCODE)
            intent.putExtra("STARTED_TO_CHANGE_PIN", true)
            return intent
        }
    }

    /**
     * Decides whether the biometric row is shown and whether biometrics can be switched on at all.
     */
    private val biometricApprover by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<BiometricApprover>(named("BiometricApprover"))
    }

    /**
     * Only its approval state sets the checked state of the biometric switch in
     * updateBiometricRow.
     */
    private val biometricLockApprover by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<BiometricApprover>(named("BiometricLockEnabledApprover"))
    }
    private lateinit var binding: PasscodeSettingsBinding

    /**
     * Request codes for PasscodeController. onActivityResult matches them to apply or roll back
     * the change that was asked for.
     */
    private val REQUEST_ENABLE_PASSCODE = 100
    private val REQUEST_DISABLE_PASSCODE = 200
    private val REQUEST_ENABLE_BIOMETRIC = 300
    private val REQUEST_DISABLE_BIOMETRIC = 301

    enum class PasscodeChangeType {
        CHANGE_BIOMETRIC,
        CHANGE_PASSCODE_ENABLED
    }

    /**
     * Run by showState before each step, so only the layouts of the new step stay visible and any
     * old error message is cleared.
     */
    private fun hideAllLayouts() {
        binding.choosePasscodeLayout.visibility = View.GONE
        binding.changePasscodeLabel.visibility = View.GONE
        binding.enterPasscodeLayout.visibility = View.GONE
        binding.reEnterPasscodeLayout.visibility = View.GONE
        binding.useBiometricLayout.visibility = View.GONE
        binding.errorText.visibility = View.GONE
    }

    /**
     * Used by the keyboard action: false only when the field for the current step holds fewer than
     * four characters after trimming. Other steps, or no stored step, count as valid.
     */
    private fun isEnteredPasscodeValid(): Boolean {
        val state =
            intent.getSerializableExtra("PASSCODE_ACTION") as PasscodeState? ?: return true
        when (state) {
            PasscodeState.ENTER_PASSCODE -> {
                val passcode = binding.enterPasscodeItem.text
                if (passcode.trim().length < 4 ) {
                    return false
                }
            }
            PasscodeState.RE_ENTER_PASSCODE -> {
                val passcode = binding.reEnterPasscodeItem.text
                if (passcode.trim().length < 4 ) {
                    return false
                }
            }
            else -> {}
        }
        return true
    }

    /**
     * Decides whether advanceState may move on. In the re-enter step both fields are compared. For
     * example, "1234" then "123" stays silent, because the lengths differ. "1234" then "1235"
     * shows the mismatch message.
     */
    private fun validateState(currentState: PasscodeState?): Boolean {
        if (currentState == null) {
            return true
        }

        // The first field keeps its text during the re-enter step, because showState clears only
        // the field of the step it shows.
        val passcode1 = binding.enterPasscodeItem.text.trim()
        if (currentState == PasscodeState.ENTER_PASSCODE && passcode1.length < 4) {
            return false
        }

        val passcode2 = binding.reEnterPasscodeItem.text.trim()
        if (currentState == PasscodeState.RE_ENTER_PASSCODE) {
            // Still typing: no mismatch message until both passcodes have the same length
            if (passcode1.length != passcode2.length) {
                return false
            }
            if (!TextUtils.equals(passcode1, passcode2)) {
                binding.errorText.setText(getString(R.string.keyboard_pin_mismatch))
                binding.errorText.visibility = View.VISIBLE
                return false
            }
        } else {
            binding.errorText.visibility = View.GONE
        }

        return true
    }

    /**
     * Moves the flow one step forward: no stored step goes to select, select goes to enter, enter
     * goes to re-enter, and re-enter saves the passcode. It does nothing while validateState
     * rejects the input.
     */
    private fun advanceState() {
        val currentState =
            intent.getSerializableExtra("PASSCODE_ACTION") as PasscodeState?
        if (!validateState(currentState)) {
            return
        }

        var nextState: PasscodeState
        if (currentState == null) {
            nextState = PasscodeState.SELECT_PASSCODE_STATE
            showState(nextState)
        } else if (currentState == PasscodeState.RE_ENTER_PASSCODE) {
            // Biometrics are switched on by themselves only when a passcode is first set up, not
            // in the change-PIN flow.
            if (biometricApprover.isApproved() &&
                !intent.getBooleanExtra("STARTED_TO_CHANGE_PIN", false)
            ) {
                setBiometricEnabled(true)
            }
            finishSetup()
        } else {
            nextState =
                when (currentState) {
                    PasscodeState.ENTER_PASSCODE -> PasscodeState.RE_ENTER_PASSCODE
                    PasscodeState.SELECT_PASSCODE_STATE -> PasscodeState.ENTER_PASSCODE
                    else -> throw RuntimeException("Unknown state!")
                }

            showState(nextState)
        }
    }

    /**
     * Hides the keyboard and saves the re-entered value. In the change-PIN flow it then finishes
     * with RESULT_OK, which replaces the RESULT_FIRST_USER set by savePasscode. Otherwise it
     * returns to the select step.
     */
    private fun finishSetup() {
        WindowCompat.getInsetsController(window, binding.root).hide(WindowInsetsCompat.Type.ime())

        savePasscode(binding.reEnterPasscodeItem.text.toString().trim())
        if (intent.getBooleanExtra("STARTED_TO_CHANGE_PIN", false)) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showState(PasscodeState.SELECT_PASSCODE_STATE)
            updateBiometricRow()
        }
    }

    /**
     * When a passcode already exists, both directions go through requestChange. With no passcode,
     * only switching on does anything: it starts entry. Switching off does nothing.
     */
    private fun onPasscodeToggled(checked: Boolean) {
        if (isPasscodeRequired()) {
            requestChange(
                PasscodeChangeType.CHANGE_PASSCODE_ENABLED,
                checked)
        } else if(checked){
            showState(PasscodeState.ENTER_PASSCODE)
        }
    }

    /**
     * Does nothing when no passcode is required. The row then keeps whatever visibility
     * hideAllLayouts or setPasscodeEnabled gave it.
     */
    private fun updateBiometricRow() {
        if(isPasscodeRequired()) {
            binding.useBiometricLayout.visibility =
                if (biometricApprover.isApproved()) View.VISIBLE else View.GONE
            binding.useBiometricSwitch.setCheckedSilently(biometricLockApprover.isApproved())
        }
    }

    /**
     * Logs and stores the setting only when user data is present. The `!!` throws if login is null
     * at that point.
     */
    private fun setBiometricEnabled(enabled: Boolean) {
        if (isUserDataPresent()) {
            accountManager.logBundleEvent(
                "Код-пароль", "BiometricChanged",
                "Защита биометрией " + (if (enabled) "включена" else "отключена")
            )
            userDataCache.setPinBiometricEnabled(userDataCache.login!!, enabled)
        }
    }

    /**
     * Applies the change at once when the PIN is confirmed. Otherwise it opens PasscodeController
     * first. For example, switching biometrics off before confirmation uses
     * REQUEST_DISABLE_BIOMETRIC (301).
     */
    private fun requestChange(changeType: PasscodeChangeType, enabled: Boolean) {
        if (isPinValidationCompleted()) {
            when (changeType) {
                PasscodeChangeType.CHANGE_PASSCODE_ENABLED -> setPasscodeEnabled(enabled)
                PasscodeChangeType.CHANGE_BIOMETRIC -> changeBiometric(enabled)
            }
        } else {
            val intent = Intent(this, PasscodeController::class.java)
            intent.putExtra("SENDER", "PASSCODE_EDITOR")
            intent.putExtra("REQUEST_ACTION", changeType)

            val request =
                when (changeType) {
                    PasscodeChangeType.CHANGE_PASSCODE_ENABLED -> {
                        if (enabled) REQUEST_ENABLE_PASSCODE else REQUEST_DISABLE_PASSCODE
                    }
                    PasscodeChangeType.CHANGE_BIOMETRIC -> {
                        if (enabled) REQUEST_ENABLE_BIOMETRIC else REQUEST_DISABLE_BIOMETRIC
                    }
                }

            startActivityForResult(intent, request)
        }
    }

    /**
     * Shows one step and records it in the intent. The record is written last, so the step counts
     * as current only after its views are set up.
     */
    private fun showState(state: PasscodeState) {
        hideAllLayouts()
        when (state) {
            PasscodeState.ENTER_PASSCODE -> {
                binding.enterPasscodeLayout.visibility = View.VISIBLE
                // Clearing the field fires the text watcher with length zero, which returns early,
                // so the clear does not advance the flow.
                binding.enterPasscodeItem.setText(null)
                binding.enterPasscodeItem.requestFocus()
                WindowCompat.getInsetsController(window, binding.root).show(WindowInsetsCompat.Type.ime())
                setTitle(R.string.title_passcode)
            }
            PasscodeState.RE_ENTER_PASSCODE -> {
                binding.reEnterPasscodeLayout.visibility = View.VISIBLE
                binding.reEnterPasscodeItem.setText(null)
                binding.reEnterPasscodeItem.requestFocus()
                WindowCompat.getInsetsController(window, binding.root).show(WindowInsetsCompat.Type.ime())
                setTitle(R.string.title_passcode)
            }
            PasscodeState.SELECT_PASSCODE_STATE -> {
                WindowCompat.getInsetsController(window, binding.root).hide(WindowInsetsCompat.Type.ime())
                binding.choosePasscodeLayout.visibility = View.VISIBLE
                // The switch and the change label are rebuilt from the stored setting, which
                // undoes any toggle that was cancelled.
                val enabled: Boolean = isPasscodeRequired()
                binding.usePasscodeSwitch.setMidBorder(enabled)
                binding.usePasscodeSwitch.setCheckedSilently(enabled)
                binding.changePasscodeLabel.visibility = if (enabled) View.VISIBLE else View.GONE
                updateBiometricRow()
                setTitle(R.string.title_settings)
            }
        }
        intent.putExtra("PASSCODE_ACTION", state)
    }

    /**
     * Has no effect when biometricApprover does not approve, so the switch can stay checked
     * without anything being stored.
     */
    fun changeBiometric(isBiometricEnabled: Boolean) {
        if (biometricApprover.isApproved()) {
            setBiometricEnabled(isBiometricEnabled)
        }
    }

    /**
     * Switching on only starts entry at the enter step. The passcode is stored later by
     * finishSetup. Switching off clears the stored passcode at once through savePasscode(null).
     */
    fun setPasscodeEnabled(enabled: Boolean) {
        binding.usePasscodeSwitch.setMidBorder(enabled)
        binding.changePasscodeLabel.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.useBiometricLayout.visibility =
            if(enabled && biometricApprover.isApproved()) View.VISIBLE else View.GONE
        if (enabled) {
            showState(PasscodeState.ENTER_PASSCODE)
        } else {
            savePasscode(null)
        }
    }

    fun initViews() {
        AppUtils.ScreenOrientation.forceLandscape(this)
        AppUtils.ScreenOrientation.forcePortrait(this)
        setupToolbar()


        binding.usePasscodeSwitch.setOnCheckedChangeListener(object : MutableCheckListener() {
            override fun onChecked(button: CompoundButton?, checked: Boolean) {
                onPasscodeToggled(checked)
            }
        })
        // The next and done keys check the length and then advance. A short entry shows the length
        // error instead. Both keys consume the event, and other actions return false.
        val imeActionDone = TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE
            ) {
                if (isEnteredPasscodeValid()) {
                    advanceState();
                } else {
                    binding.errorText.setText(R.string.keyboard_pin_length)
                    binding.errorText.visibility = View.VISIBLE
                }
                return@OnEditorActionListener true
            }
            false
        }
        binding.enterPasscodeItem.setOnEditorActionListener(imeActionDone)
        binding.reEnterPasscodeItem.setOnEditorActionListener(imeActionDone)

        // With a passcode in place, the label asks for an enable change, which leads to entering a
        // new passcode. Otherwise it advances from the stored step.
        binding.changePasscodeLabel.setOnClickListener {
            if (isPasscodeRequired()) {
                requestChange(
                    PasscodeChangeType.CHANGE_PASSCODE_ENABLED,
                    true
                )
            } else {
                advanceState()
            }
        }
        val autoAdvance: TextWatcher =
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Tries to advance on each digit; validateState holds back until four are entered
                override fun afterTextChanged(editable: Editable?) {
                    val len = editable?.length ?: 0
                    if (len == 0) return
                    if (len <= 4) {
                        advanceState()
                    }
                }
            }
        binding.enterPasscodeItem.addTextWatcher(autoAdvance)
        binding.reEnterPasscodeItem.addTextWatcher(autoAdvance)

        // The safe cast means a missing or foreign extra starts at the select step.
        val initialState =
            intent.getSerializableExtra("PASSCODE_ACTION") as? PasscodeState
                ?: PasscodeState.SELECT_PASSCODE_STATE
        showState(initialState)
        updateBiometricRow()

        // Biometric toggles count only when a passcode is required. Otherwise the change is
        // ignored.
        binding.useBiometricSwitch.setOnCheckedChangeListener(object : MutableCheckListener() {
            override fun onChecked(button: CompoundButton?, checked: Boolean) {
                if (isPasscodeRequired()) {
                    requestChange(
                        PasscodeChangeType.CHANGE_BIOMETRIC,
                        checked)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any RESULT_FIRST_USER from PasscodeController marks the PIN as confirmed, so later
        // toggles on this screen skip the controller.
        if (resultCode == RESULT_FIRST_USER) {
            markPinValidated()
        }
        if (requestCode == REQUEST_ENABLE_PASSCODE) {
            if (resultCode == RESULT_FIRST_USER) {
                setPasscodeEnabled(true)
            } else {
                // A cancelled enable returns to the select step, and showState puts the switch
                // back to the stored setting.
                showState(PasscodeState.SELECT_PASSCODE_STATE)
            }
        } else if (requestCode == REQUEST_DISABLE_PASSCODE) {
            if (resultCode == RESULT_FIRST_USER) {
                setPasscodeEnabled(false)
            }
            showState(PasscodeState.SELECT_PASSCODE_STATE)
        } else if (requestCode == REQUEST_ENABLE_BIOMETRIC) {
            if (resultCode == RESULT_FIRST_USER) {
                if (biometricApprover.isApproved()) {
                    setBiometricEnabled(true)
                }
            } else {
                // On failure the biometric switch is reset to its previous position, because the
                // user's toggle has already moved it.
                binding.useBiometricSwitch.setCheckedSilently(false)
            }
        } else if (requestCode == REQUEST_DISABLE_BIOMETRIC) {
            if (resultCode == RESULT_FIRST_USER) {
                if (biometricApprover.isApproved()) {
                    setBiometricEnabled(false)
                }
            } else {
                binding.useBiometricSwitch.setCheckedSilently(true)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back steps the flow backward: re-enter goes to enter, and enter goes to select. The
        // activity handles back itself when there is no stored step, at the select step, or at the
        // enter step of the change-PIN flow.
        val currentState = intent.getSerializableExtra("PASSCODE_ACTION") as PasscodeState?
        val startedToChangePin = intent.getBooleanExtra("STARTED_TO_CHANGE_PIN", false)
        if (currentState != null &&
            !(currentState == PasscodeState.SELECT_PASSCODE_STATE || startedToChangePin &&
                    currentState == PasscodeState.ENTER_PASSCODE)
        ) {
            val targetState =
                when (currentState) {
                    PasscodeState.ENTER_PASSCODE -> PasscodeState.SELECT_PASSCODE_STATE
                    PasscodeState.RE_ENTER_PASSCODE -> PasscodeState.ENTER_PASSCODE
                    else -> throw RuntimeException("Unknown state!")
                }
            showState(targetState)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PasscodeSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
    }

    /**
     * Set by createIntent, or later by markPinValidated after a successful check or save.
     */
    private fun isPinValidationCompleted(): Boolean {
        return intent.getBooleanExtra("PIN_VALIDATION_COMPLETED", false)
    }

    private fun markPinValidated(): Intent {
        return intent.putExtra("PIN_VALIDATION_COMPLETED", true)
    }

    /**
     * Once the PIN is confirmed for this screen, the lock time never counts as expired here.
     */
    override fun isLockTimeExpired(): Boolean {
        return super.isLockTimeExpired() && !isPinValidationCompleted()
    }

    /**
     * Returns without saving or setting a result when there is no login. A null passcode turns
     * passcode protection off. Saving also marks the PIN as confirmed, updates the usage time and
     * sets RESULT_FIRST_USER for the caller.
     */
    private fun savePasscode(passcode: String?) {
        val login: String = userDataCache.login ?: return
        accountManager.logBundleEvent(
            "Код-пароль", "BiometricChanged", "Защита кодом-паролем " +
                    (if (passcode == null) "отключена" else "включена")
        )
        userDataCache.setPin(login, passcode)
        markPinValidated()
        userDataCache.updateUsageTime()
        setResult(RESULT_FIRST_USER)
    }
}
