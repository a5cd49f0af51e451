package signup.form

import androidx.annotation.StringRes
import com.zentarix.sdk.network.data.v5.SignUpFormRow

/**
 * One row of the server-driven sign-up form with what the user entered in it ([value]: the text,
 * the checked state or the chosen option key) and the validation error shown under it.
 */
data class SignUpFormRowWrapper(
    val row: SignUpFormRow,
    val value: Any?,
    val error: RowValueError?,
) {
    /** The row's identity and rules, as the form's view model and validator read them. */
    val rowAlias: RowAlias
        get() = RowAlias(row.name, row.argumentName, row.type, row.required == true)

    /**
     * [name] keys the row in the form, [argumentName] is the sign-up request argument it fills
     * (e.g. "marketing_data.source"), [safeRequired] is the required flag with a missing one read
     * as optional.
     */
    data class RowAlias(
        val name: String,
        val argumentName: String,
        val type: String,
        val safeRequired: Boolean,
    )
}

/** A validation error of a row: the string resource of its message. */
data class RowValueError(@StringRes val message: Int)

/** The entered text of the row named [name]; empty when the row is absent or has no value. */
fun Map<String, SignUpFormRowWrapper>.findValueTextOrEmpty(name: String): String =
    this[name]?.value?.toString().orEmpty()
