/*
 * Builds a SignUpViewModel from four Koin-resolved dependencies and returns it cast to the
 * requested class, whatever modelClass names.
 */
package com.zentarix.client.ui.signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Factory for signup flow.
 *
 */
class SignUpViewModelFactory : ViewModelProvider.Factory, KoinComponent {
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		return SignUpViewModel(
			get(),
			get(),
			get(),
			get()
		) as T
	}
}
