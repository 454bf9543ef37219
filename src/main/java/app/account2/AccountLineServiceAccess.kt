/*
 * Pairs one account line with its access status as a single value.
 */
package app.account2

import app.access.AccessStatus
import com.dalrera.android.tv.authent.model.AccountLine

internal data class AccountLineServiceAccess(val accountLine: AccountLine, val serviceAccess: AccessStatus)
