/*
 * Declares scoring of a candidate against typed text; AliasScorer returns -1 for no match.
 */
package com.zentarix.client.simpleui.validatoredit.validators

internal interface CandidateScorer<T> {
    fun score(constraint: CharSequence, candidate: T): Int
}
