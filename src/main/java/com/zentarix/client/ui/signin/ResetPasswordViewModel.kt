/*
 * Holds the reset-password screen state: an email and a phase, exposed as a StateFlow, and
 * one-shot navigation events on a SharedFlow. updateEmail writes the email to the SavedStateHandle
 * key "email" and then to the UI state. requestNewPasswordClicked reads the email back from the
 * handle and checks it is not empty and is well formed. It then sets the phase to Sending and
 * calls the network SDK. A NotFoundError gives UserNotFound, any other NetworkError gives Generic,
 * and a normal return gives Success.
 */
package com.zentarix.client.ui.signin

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.utility.AppUtils
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.NotFoundError
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ResetPasswordViewModel(private val handle: SavedStateHandle) : ViewModel() {

	sealed class ResetPasswordEvent {
		object BackToLogin : ResetPasswordEvent()
	}

	/**
	 * The flow has no replay or buffer, so an event emitted while nothing collects eventFlow is
	 * dropped.
	 */
	private val events: MutableSharedFlow<ResetPasswordEvent> = MutableSharedFlow()
	val eventFlow = events.asSharedFlow()

	/**
	 * The starting email comes from the handle, so a recreated instance shows the last typed
	 * value.
	 */
	private val uiState: MutableStateFlow<ResetPasswordUiState> =
		MutableStateFlow(
			ResetPasswordUiState(
				loadEmail(),
				ResetPasswordPhase.Idle
			)
		)
	val uiStateFlow = uiState.asStateFlow()

	fun updateEmail(newEmail: String) {
		saveEmail(newEmail)
		uiState.update { it.copy(email = newEmail) }
	}

	/**
	 * Any phase, not only Error, goes back to Idle.
	 */
	fun resetError() {
		uiState.update { it.copy(phase = ResetPasswordPhase.Idle) }
	}

	private fun loadEmail(): String {
		return handle.get<String>("email").orEmpty()
	}

	private fun saveEmail(email: String) {
		handle["email"] = email
	}

	fun backToLoginClicked() {
		viewModelScope.launch {
			events.emit(ResetPasswordEvent.BackToLogin)
		}
	}

	fun requestNewPasswordClicked() {
		viewModelScope.launch {
			val email = loadEmail()
			// Emptiness is checked first, so "" reports EmptyEmail rather than InvalidEmail.
			if (email.isEmpty()) {
				uiState.update { it.copy(phase = ResetPasswordPhase.Error(ErrorType.EmptyEmail)) }
				return@launch
			}

			if (!AppUtils.isValidEmail(email)) {
				uiState.update { it.copy(phase = ResetPasswordPhase.Error(ErrorType.InvalidEmail)) }
				return@launch
			}

			uiState.update { it.copy(phase = ResetPasswordPhase.Sending) }

			try {
				// A new SDK instance is built for each request, tied to this coroutine's scope.
				val sdk = createZentarixNetworkSdk(this)

				sdk.api4Service.restorePassword(email).executeAsync()
			} catch (e: NetworkError) {
				when (e) {
					is NotFoundError -> uiState.update {
						it.copy(
							phase = ResetPasswordPhase.Error(
								ErrorType.UserNotFound
							)
						)
					}

					else -> uiState.update {
						it.copy(
							phase = ResetPasswordPhase.Error(
								ErrorType.Generic
							)
						)
					}
				}
				return@launch
			}

			// Reached only when executeAsync returns without throwing.
			uiState.update { it.copy(phase = ResetPasswordPhase.Success) }
		}
	}

	companion object
}
