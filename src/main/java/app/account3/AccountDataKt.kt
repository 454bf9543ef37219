package app.account3

import com.dalrera.android.tv.authent.model.AccountData

/**
 * Shortcut method to gain access to an account data value
 *
 * @param accountDataKey [AccountDataKey]
 * @return value of the data or null if no data is found
 */
fun AccountData.getAccountValue(accountDataKey: AccountDataKey): String? {
    // Looks up by the enum constant itself, not its dbValue. A missing key yields null.
    return keyValues[accountDataKey]
}
