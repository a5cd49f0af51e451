/*
 * Runs the sign-up flow in a portrait screen whose toolbar back arrow calls onBackPressed.
 * onCreate builds the auth popups and the view model, then watches the auth state. Once that state
 * reports true, the activity refreshes the usage time in the user data cache, starts MainActivity
 * with CLEAR_TOP and finishes itself. The view model's error and progress LiveData both feed one
 * handler that moves the nav host between the form and status fragments. onDestroy removes the
 * view model's form observer.
 */
package com.zentarix.client.ui.signup

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import app.ext.findNavController
import com.zentarix.client.R
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.AuthPopupsUiComponent
import org.koin.android.ext.android.getKoin

/**
 * Signing up activity.
 *
 */
class SignUpActivity : BaseActivity() {
	private lateinit var signUpViewModel: SignUpViewModel
	private lateinit var authPopups: AuthPopupsUiComponent

	/**
	 * Lets this screen open without a logged-in user.
	 */
	override fun requiresLogin(): Boolean {
		return false
	}

	@SuppressLint("SourceLockedOrientationActivity")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		AppUtils.ScreenOrientation.forceLandscape(this)
		AppUtils.ScreenOrientation.forcePortrait(this)
		setContentView(R.layout.a1_signup)
		initToolbar()
		observeViewModel()
	}

	private fun initToolbar() {
		val toolbar: Toolbar = findViewById(R.id.toolbar)
		toolbar.setTitle(R.string.sign_up_title)
		toolbar.setNavigationIcon(R.drawable.ic_back)
		toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick)

		applyThemedStatusBarColor(toolbar.context, android.R.attr.statusBarColor)
	}

	private fun onToolbarNavigationClick(view: View) {
		onBackPressed()
	}

	private fun observeViewModel() {
		// The three middle dependencies are resolved from Koin by the constructor's parameter
		// types.
		authPopups = AuthPopupsUiComponent(
			this,
			authState,
			getKoin().get(),
			getKoin().get(),
			getKoin().get(),
			getString(R.string.login_hint_server_address)
		)

		val factory = SignUpViewModelFactory()
		signUpViewModel = ViewModelProvider(this, factory).get(SignUpViewModel::class.java)

		authState.authStateLiveData
			.liveData
			.observe(this) { logged ->
				if (logged != true) return@observe

				logger.log("Logged in successfully (from registration screen)!")

				val intent = Intent(this@SignUpActivity, MainActivity::class.java)
				// CLEAR_TOP removes activities above an existing MainActivity in the task instead
				// of stacking a new one.
				intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
				getKoin().get<UserDataCache>().updateUsageTime()
				startActivity(intent)
				finish()
			}

		// Both observers share one handler, which ignores its argument and reads the current value
		// of both LiveData.
		signUpViewModel.errorLive.observe(this, ::handleNavigation)
		signUpViewModel.progressLive.observe(this, ::handleNavigation)
	}

	private fun handleNavigation(value: Any?) {
		// Nothing happens until the nav graph has a current destination.
		val dest = navController.currentDestination ?: return
		// For example, an error of null with progress false gives hasProgress false, which
		// navigates to the status fragment unless it is already shown. Any error, or progress
		// true, pops back to the form fragment and keeps it on the stack.
		val hasProgress = (signUpViewModel.errorLive.value != null) || (signUpViewModel.progressLive.value == true)
		if (hasProgress && dest.id != R.id.signUpFormFragment) {
			navController.popBackStack(R.id.signUpFormFragment, false)

		} else if (!hasProgress && dest.id != R.id.signUpStatusFragment) {
			navController.navigate(R.id.signUpStatusFragment)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		signUpViewModel.removeFormObserver()
	}

	/**
	 * Looked up again on each access.
	 */
	private val navController: NavController
		get() = findNavController(R.id.nav_host_fragment)
}
