package com.welvelia.android.gen8.core.app.account

import auth.account.AccountRepository

/**
 * Orders by login with compareValues, which places a null login first.
 */
class AccountNameComparator<T> : Comparator<AccountRepository.LoginHolder<T>> {
    /**
     * Sorting accounts by login name
     */
    override fun compare(o1: AccountRepository.LoginHolder<T>, o2: AccountRepository.LoginHolder<T>) =
            compareValues(o1.login, o2.login)
}
