/*
 * Single-method callback through which the line picker reports a newly chosen line.
 */
package app.tvi.dialog

import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine

fun interface SelectLineListener {
    fun onSelected(accountData: AccountData, accountLine: AccountLine)
}
