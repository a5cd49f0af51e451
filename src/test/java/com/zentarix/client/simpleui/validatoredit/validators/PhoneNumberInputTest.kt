/*
 * Checks phone input with the prefix "+7" and '8' as its alias, first through an EditText filter
 * as typed, then through the string helpers that normalize a number and test whether it is
 * complete.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PhoneNumberInputTest {

    @Test
    fun typedDigitGetsPrefixAndAliasBecomesPrefix() {
        val field = EditText(RuntimeEnvironment.getApplication())
        field.filters = arrayOf(PhoneNumberInputFilter("+7", setOf('8')))
        field.setText("9")
        assertEquals("+79", field.text.toString())
        // Clearing first makes "8" a fresh first entry, which the assert below expects to become
        // just "+7".
        field.setText("")
        field.setText("8")
        assertEquals("+7", field.text.toString())
    }

    @Test
    fun normalizesAndChecksCompleteness() {
        // Spaces, brackets and dashes go and the leading '8' becomes "+7": "8 (999) 123-45-67"
        // gives "+79991234567".
        assertEquals("+79991234567", "8 (999) 123-45-67".normalizeWithPrefix("+7", setOf('8')).toString())
        assertTrue("+79991234567".isCompletePhoneNumber("+7"))
        // Seven digits after the prefix are too few to count as complete.
        assertFalse("+7999123".isCompletePhoneNumber("+7"))
    }
}
