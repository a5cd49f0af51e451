package com.zentarix.client.simpleui.validatoredit.validators

/**
 * Scores a candidate by the first rule whose matcher accepts it for the constraint;
 * -1 if the constraint is blank or no rule matches.
 */
internal object ConstraintRanker : CandidateScorer<CharSequence> {

    /**
     * Order matters: the first matching rule wins, so a candidate that both matchers accept scores
     * 0.
     */
    private val rules: List<kotlin.Pair<Int, CandidateMatcher>> = listOf(
        0 to EndsWithMatcher,
        1 to StartsWithMatcher
    )

    override fun score(constraint: CharSequence, candidate: CharSequence) =
        if (constraint.isBlank()) {
            -1
        } else {
            rules.firstOrNull { (_, matcher) -> matcher.matches(constraint, candidate) }?.first
                ?: -1
        }
}
