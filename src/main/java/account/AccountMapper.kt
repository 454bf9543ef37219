/*
 * Converts an account line into a line identity chosen by its type. Landline lines combine
 * loginRadius and operator with the SiebelId value from the account data, mobile lines use msisdn
 * and operator, and other types give null; missing strings become empty.
 */
package account

import app.account3.AccountDataKey
import app.account3.AccountLineType
import app.account3.getAccountValue
import app.parc.line.Identity2
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine

fun AccountLine.toIdentity(accountData: AccountData): Identity2? {
    return when (type) {
        AccountLineType.Landline -> {
            val loginRadius = loginRadius ?: ""
            val operator = operator ?: ""
            val siebelId = accountData.getAccountValue(AccountDataKey.SiebelId)
            Identity2.LandlineIdentity(loginRadius, siebelId, operator)
        }
        AccountLineType.Mobile -> {
            val msisdn = msisdn ?: ""
            val operator = operator ?: ""
            Identity2.MobileIdentity(msisdn, operator)
        }
        else -> null
    }
}
