package app.auth2

import app.account3.AccountDataKey
import app.account3.AccountLineType
import app.account3.AuthenticationState
import app.storage3.AccountData2
import app.storage3.AccountLine2
import app.storage3.ActiveAccount
import app.storage3.Gen8Profile
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine

/**
 * An empty list gives null, not an AccountData with no entries.
 */
internal fun List<AccountData2>.toAccountData(): AccountData? {
    if (isEmpty()) return null

    // We assume lines are associated to same account, so 'this' is a subset for same login (similar to rdbms table constraints)
    val key = this[0].login

    val map = mutableMapOf<AccountDataKey, String>()
    this.forEach {
        // BEWARE : in case found is null, we fail silently
        val found = AccountDataKey.values().firstOrNull { e -> e.dbValue == it.key }
        if (found != null) {
            map[found] = it.value
        }
    }
    return AccountData(key, map)
}

internal fun List<AccountLine2>.toAccountLines(): List<AccountLine> {
    val result = mutableListOf<AccountLine>()
    this.forEach {
        // An unknown type gives a null line type, but the line is still kept in the result.
        val acctLineType = AccountLineType.values().firstOrNull { e ->
            // BEWARE : in case found is null, we fail silently
            e.dbValue == it.type
        }
        result.add(AccountLine(it.login, acctLineType, it.status, it.operator, it.infrastructure, it.offerType, it.loginRadius, it.msisdn, it.ottId, it.omtId, it.nexttvId, it.maxAllowedTvApps))
    }
    return result
}

internal fun AuthenticationState.toActiveAccount(): ActiveAccount = ActiveAccount(login, accountType)
/**
 * A null ActiveAccount maps to a null state.
 */
internal fun ActiveAccount?.toAuthenticationState(): AuthenticationState? = this?.let { AuthenticationState(login, accountType) }
internal fun Gen8Profile?.toGen8Profile(): app.account3.Gen8Profile? =  this?.let { app.account3.Gen8Profile(id, name, image, adult, active) }
