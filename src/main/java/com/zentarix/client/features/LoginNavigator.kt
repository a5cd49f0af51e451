/*
 * Chooses and starts the screen for each login moment: app start, login, logout and registration.
 * Choices combine approver checks, the optional OTP feature from FeatureRegistry and the current
 * auth and login-data values. createLoginIntent, shared by the login and logout paths, picks OTP
 * login when that feature exists.
 */
package com.zentarix.client.features

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import app.api.AuthStateRepository
import app.api.LoginDataRepository
import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.signin.LoginActivity
import com.zentarix.client.ui.signup.SignUpActivity
import com.zentarix.client.ui.tutorial.TutorialController
import com.zentarix.client.utility.NetworkErrorMapper
import com.zentarix.feature.abstraction.LoginScenarioHandler
import com.zentarix.sdk.network.data.error.NetworkError
import logging.Logger
import login.LoginData
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Navigates user from different places
 */
class LoginNavigator(
    private val otpFeatureApprover: BiometricApprover,
    private val errorMessageResolver: NetworkErrorMapper,
    private val isNeedToRunTutorialApprover: BiometricApprover,
    private val registrationFeatureApprover: BiometricApprover,
    private val authRepository: AuthStateRepository,
    private val afterLoginDataRepository: LoginDataRepository
) : LoginScenarioHandler, KoinComponent {

    private fun createTutorialIntent(context: Context): Intent? {
        // Returns null when the tutorial is not approved, so the logout stack holds only the login
        // screen.
        return if (isNeedToRunTutorialApprover.isApproved()) Intent(context, TutorialController::class.java) else null
    }

    private fun createLoginIntent(context: Context, signOutReason: String?): Intent {
        // Both reads return the same lazily cached value, so the !! cannot fail once the check
        // passes.
        return if (FeatureRegistry.otpLoginFeature != null) {
            FeatureRegistry.otpLoginFeature!!.getOtpLoginActivityIntent(context)
                .apply {
                    putExtra("signOutReason", signOutReason)
                }
        } else {
            LoginActivity.newIntent(context, signOutReason)
        }
    }

    override fun onLoginSuccess(afterLoginData: LoginData, context: Context) {
        logger.log("FACE_MASTER got info: $afterLoginData")
        // NEW_TASK with CLEAR_TASK empties the task, leaving MainActivity as the only screen, so
        // Back cannot return to login.
        context.startActivity(Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }

    override fun runAppStartScenario(context: Context, forceClose: Boolean) {
        logger.log("runAppStartScenario")
        // Only an explicit true counts as signed in, and a null value is treated as false.
        val isUserAuthCompleted = authRepository.authStateLiveData.liveData.value == true
        val afterLoginData = afterLoginDataRepository.afterLoginDataLiveData.liveData.value

        logger.log("isUserAuthCompleted = $isUserAuthCompleted, afterLoginData = $afterLoginData")

        // Going straight to MainActivity needs both the auth flag and login data. Missing either
        // sends the user to the tutorial if approved, otherwise to login.
        if (!isUserAuthCompleted || afterLoginData == null) {
            val intent = if (isNeedToRunTutorialApprover.isApproved()) {
                Intent(context, TutorialController::class.java)
            } else {
                createLoginIntent(context, null)
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            // The extra is set only when forceClose is true, and otherwise the intent has no
            // forceClose key.
            if (forceClose) {
                intent.putExtras(Bundle().apply { putBoolean("forceClose", true) })
            }
            context.startActivity(intent)
        } else {
            onLoginSuccess(afterLoginData, context)
        }
    }

    /**
     * Always opens LoginActivity, even when the OTP login feature is present.
     */
    override fun runLoginOverEmailScenario(context: Context) {
        context.startActivity(LoginActivity.newIntent(context, null))
    }

    override fun runLoginScenario(context: Context) {
        logger.log("runLoginScenario")
        context.startActivity(createLoginIntent(context, null))
    }

    override fun runLogoutScenario(error: NetworkError?, reason: String, context: Context) {
        logger.log("runLogoutScenario, hasOtpFeature = ${otpFeatureApprover.isApproved()}")

        val intent = createLoginIntent(context, reason)
        logger.log("result activity = $intent}")

        // Sets the reason for either login branch, overwriting the copy already put in on the OTP
        // path.
        intent.putExtra("signOutReason", reason)

        error?.let {
            logger.log("error: $it")
            intent.putExtra("reqError", errorMessageResolver.getErrorMessage(it))
        }

        // Stack order is tutorial, when approved, then login, so login is on top and Back from it
        // reaches the tutorial.
        val stackBuilder = TaskStackBuilder.create(context)
        createTutorialIntent(context)?.let { stackBuilder.addNextIntent(it) }
        stackBuilder.addNextIntent(intent)
        stackBuilder.startActivities()
    }

    override fun runRegisterScenario(context: Context) {
        // Callers must check the registration approver first, or this throws.
        if (!registrationFeatureApprover.isApproved()) {
            throw RuntimeException("Registration in not allowed")
        }

        (if (otpFeatureApprover.isApproved()) {
            // The !! needs otpLoginFeature to be configured whenever the OTP approver approves.
            FeatureRegistry.otpLoginFeature!!.getOtpLoginActivityIntent(context)
        } else {
            Intent(context, SignUpActivity::class.java)
        }).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }.also {
            context.startActivity(it)
        }
    }

    private val logger: Logger by inject()
}
