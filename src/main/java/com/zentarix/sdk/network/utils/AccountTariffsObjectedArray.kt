/*
 * Copies the given AccountTariff list into a new mutable list; each override forwards to ArrayList
 * unchanged, so matching uses the elements' equals.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.data.v4.AccountTariff

class AccountTariffsObjectedArray(list: List<AccountTariff>) : ArrayList<AccountTariff>(list) {

    override fun contains(other: AccountTariff): Boolean =
        super.contains(other)

    override fun indexOf(other: AccountTariff): Int =
        super.indexOf(other)

    override fun lastIndexOf(other: AccountTariff): Int =
        super.lastIndexOf(other)

    override val size: Int
        get() = super.size

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until size.
     */
    override fun removeAt(index: Int): AccountTariff =
        super.removeAt(index)

    override fun remove(element: AccountTariff): Boolean =
        super.remove(element)
}
