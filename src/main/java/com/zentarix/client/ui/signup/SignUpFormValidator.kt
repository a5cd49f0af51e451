package com.zentarix.client.ui.signup

import android.util.Patterns
import com.zentarix.client.R
import signup.form.RowValueError
import signup.form.SignUpFormRowWrapper

class SignUpFormValidator {

	/**
	 * Rewrites the map in place. Replacing an existing key is not a structural change, so forEach
	 * keeps iterating. Each row gets a fresh error or null, which clears earlier errors.
	 */
	fun validateInputs(input: LinkedHashMap<String, SignUpFormRowWrapper>) {
		input.forEach { (groupName, rowWrapper) ->
			var errorId: Int? = null
			val alias = rowWrapper.rowAlias
			val value = rowWrapper.value?.toString()

			// The required check wins. A blank optional email skips the email check, because
			// an empty optional field is allowed.
			errorId = if (alias.safeRequired && value.isNullOrBlank()) {
				R.string.reg_error_required_field
			} else if (alias.type == "email" && !value.isNullOrBlank() && !isValidEmail(value)) {
				R.string.reg_error_email_invalid
			} else {
				null
			}

			val error = errorId?.let(::RowValueError)
			input[groupName] = rowWrapper.copy(error = error)
		}
	}

	private fun isValidEmail(value: String?): Boolean {
		return value?.matches(Patterns.EMAIL_ADDRESS.toRegex()) == true
	}
}
