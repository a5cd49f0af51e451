package com.zentarix.client.simpleui.validatoredit.validators

internal object EndsWithMatcher : CandidateMatcher {
    /**
     * Accepts a candidate that ends with the constraint, ignoring case.
     */
    override fun matches(constraint: CharSequence, candidate: CharSequence) =
        candidate.endsWith(constraint, true)
}
