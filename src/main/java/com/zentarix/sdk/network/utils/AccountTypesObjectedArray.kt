/*
 * Copies the given AccountType list, or starts empty when none is passed; each override simply
 * forwards to ArrayList.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.data.v4.AccountType

class AccountTypesObjectedArray(list: List<AccountType> = emptyList()) : ArrayList<AccountType>(list) {

    override fun contains(other: AccountType): Boolean =
        super.contains(other)

    override fun indexOf(other: AccountType): Int =
        super.indexOf(other)

    /**
     * With duplicates, returns the last match, while indexOf returns the first; both give -1 when
     * absent.
     */
    override fun lastIndexOf(other: AccountType): Int =
        super.lastIndexOf(other)

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): AccountType =
        super.removeAt(index)

    override fun remove(element: AccountType): Boolean =
        super.remove(element)
}
