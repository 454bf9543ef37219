/*
 * Orders ExtendedLogin entries by their login value, using the natural ordering that compareValues
 * applies to it.
 */
package com.welvelia.android.gen8.core.app.account

import auth.account.AccountRepository

class AccountNameComparator<T> : Comparator<AccountRepository.ExtendedLogin<T>> {
    /**
     * Sorting accounts by login name
     */
    override fun compare(o1: AccountRepository.ExtendedLogin<T>, o2: AccountRepository.ExtendedLogin<T>) =
            compareValues(o1.login, o2.login)
}
