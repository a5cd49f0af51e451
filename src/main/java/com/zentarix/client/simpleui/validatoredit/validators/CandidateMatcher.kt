/*
 * Declares a yes-or-no test of whether a candidate text fits the typed constraint.
 */
package com.zentarix.client.simpleui.validatoredit.validators

internal interface CandidateMatcher {
    fun matches(constraint: CharSequence, candidate: CharSequence): Boolean
}
