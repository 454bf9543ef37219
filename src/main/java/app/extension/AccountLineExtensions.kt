package app.extension

import android.content.Context
import app.account3.AccountDataKey
import app.account3.AccountLineType
import app.account3.getAccountValue
import app.glide.StringResources
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine

/**
 * Get device label for given [AccountLine].
 *
 * This function will retrieve translatable string resource depending on the type of [AccountLine] :
 *  - [AccountLineType.Landline] : filled with the infrastructure and the SiebelId
 *  - [AccountLineType.Mobile] : filled with the MSISDN
 *  - any other type : an empty string
 *
 * @param context used to resolve translatable string resources
 * @param accountData used to construct value to fill translatable string resources
 *
 * @return a string representing a device label.
 */
fun AccountLine.getDeviceLabel(context: Context, accountData: AccountData): String {
    // A missing infrastructure or SiebelId is replaced by an empty string, so the landline label
    // always formats with two arguments.
    return when(type) {
        AccountLineType.Landline -> {
            // compute device label
            context.getString(StringResources.landlineLineInfo, infrastructure?:"",accountData.getAccountValue(
                AccountDataKey.SiebelId)?: "")
        }
        AccountLineType.Mobile -> {
            // msisdn is passed as is, without the empty-string fallback used for landlines.
            context.getString(StringResources.mobileLineInfo, msisdn)

        }
        else -> {
            ""
        }
    }
}
