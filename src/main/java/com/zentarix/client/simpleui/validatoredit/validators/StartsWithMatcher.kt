/*
 * Matches when the candidate begins with the constraint, ignoring case: "Jo" matches "john" but
 * not "Ajo".
 */
package com.zentarix.client.simpleui.validatoredit.validators

internal object StartsWithMatcher : CandidateMatcher {
    override fun matches(constraint: CharSequence, candidate: CharSequence): Boolean {
        return candidate.startsWith(constraint, ignoreCase = true)
    }

}
