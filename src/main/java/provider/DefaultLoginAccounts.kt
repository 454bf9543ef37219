package provider

import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import com.dalrera.android.services.account.ui.model.LoginAccountProvider.LoginLink
import com.welvelia.android.normeren.R

/**
 * The account providers the sign-in screens offer: this app's own accounts (RED) and the partner
 * brand's (SFR), each with its account type, logo, names, colour and sign-in links.
 */
object DefaultLoginAccounts {

    val ACCOUNT_RED_DEF = LoginAccountProvider(
        R.string.account_type_red,
        R.drawable.logo,
        R.drawable.logo,
        R.string.redirect_to_red_app_name,
        R.string.redirect_to_red_app_name,
        R.string.login_title,
        listOf(
            LoginLink.createForgotPassword(R.string.login_forgot_password),
            LoginLink.createHelp(R.string.layout_login_help_link, R.array.login_help_texts)
        ),
        R.color.brand_color,
        null
    )

    val ACCOUNT_SFR_DEF = LoginAccountProvider(
        R.string.account_type_sfr,
        R.drawable.logo,
        R.drawable.logo,
        R.string.redirect_to_sfr_app_name,
        R.string.redirect_to_sfr_app_name,
        R.string.login_title,
        listOf(
            LoginLink.createForgotPassword(R.string.login_forgot_password),
            LoginLink.createHelp(R.string.layout_login_help_link, R.array.login_help_texts)
        ),
        R.color.brand_color,
        null
    )
}
