/*
 * Scores a PhoneNumberBrief against typed text by trying its name first and then its number. It
 * returns the first ConstraintRanker score that is not -1, or -1 when neither text matches.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import phonenumbers.PhoneNumberBrief

internal class AliasScorer(
        private val prefix: String?,
        private val aliases: Set<Char>
) : CandidateScorer<PhoneNumberBrief> {
    override fun score(constraint: CharSequence, candidate: PhoneNumberBrief): Int {
        return sequenceOf(candidate.name, candidate.number).mapIndexed { index, candidateText ->
            val scorerInputs = listOf(constraint, candidateText)
            // The number is compared after normalizing both sides against the prefix
            if (index == 1 && prefix != null) {
                scorerInputs.map { it.normalizeWithPrefix(prefix, aliases) }
            } else {
                scorerInputs
            }
        }.map {
            // The sequence is lazy, so the number is scored only when the name scores -1.
            ConstraintRanker.score(it[0], it[1])
        }.firstOrNull { it != -1 } ?: -1
    }
}
