package com.welvelia.android.gen8.red

import android.content.Context
import android.content.Intent
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.fragment.app.Fragment
import app.auth.error.ServiceCode
import app.features.RestrictedModeProvider
import app.login.ForgotPasswordFragment2
import app.settings.AppInfo
import com.welvelia.android.normeren.R
import ui.login.LoginHelpFragment2
import ui.login.ProspectFragment

/**
 * The screens and texts of this application for sign-in and restricted mode: the prospect home
 * screen, the forgotten-password screen and the brand texts; the forgotten-login page is a page
 * of the backend, as the runtime configuration's page defaults are.
 */
class NormeRenUiConfig(private val context: Context) : RestrictedModeProvider() {

    override fun initialize(context: Context) {
    }

    override fun getIconResId(): Int = R.drawable.ic_notification

    override fun getTitle(context: Context): String = context.getString(R.string.layout_login_title)

    override fun getSubtitle(context: Context): String = context.getString(R.string.layout_login_subtitle)

    override fun getBrandNameShort(context: Context): String = context.getString(R.string.redirect_to_red_app_name)

    override fun getDescription(context: Context): String = context.getString(R.string.layout_login_label)

    override fun getDefaultAccountType(): String = ServiceCode.RED.value

    override fun getAccountLabel(): String = AppInfo.readBaseUrl(context) + "web/forgot-login"

    override fun getFragment(): Fragment = LoginHelpFragment2()

    override fun getLabelResId(): Int = R.mipmap.ic_launcher

    override fun createFragment(accountType: String, login: String): Fragment =
        ForgotPasswordFragment2.newInstance(accountType, login)

    override fun getAccountInfo(): ServiceCode = ServiceCode.RED

    override val details: app.login.ProspectFragment?
        get() = ProspectFragment()

    override fun getActionText(context: Context): String = context.getString(R.string.restricted_mode_ok_button)

    override fun getHelpText(context: Context): String = context.getString(R.string.layout_login_help_title)

    /**
     * Starts the application again from its launcher screen.
     */
    @OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
    override fun createIntent(context: Context): Intent =
        Intent(context, NormeRenMain::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    override fun getMessageText(context: Context): String =
        context.getString(R.string.profile_restricted_mode_message_at_least_one_suspended_line)

    override fun getShortText(context: Context): String = context.getString(R.string.nps_message_restricted_label)

    override fun getDeviceType(): String = "mobile"

    override val isRestricted: Boolean
        get() = false

    override fun isAvailable(): Boolean = true

    /** ServiceAccessDataService reads it as the brand's TV-options shop switch (with the remote "enableTvi"). */
    override fun isSuspended(): Boolean = true
}
