package app.features

import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import app.auth.error.ServiceCode
import app.login.ProspectFragment
import app.ui.state.LineStatus

/**
 * Abstract class that defines the contract for restricted mode providers.
 */
abstract class RestrictedModeProvider {

    /**
     * Gets the restricted mode message based on the provided status and context.
     * @param restrictedMode the restricted mode line status
     * @param context the context for string resources
     * @return the restricted mode message as a String
     */
    open fun getRestrictedModeMessage(restrictedMode: LineStatus, context: Context): String {
        // This when is an expression over LineStatus, so it must cover every value. Adding a
        // LineStatus entry fails compilation here until a matching branch is added.
        return when (restrictedMode) {
            // The function is open, so a subclass can change the wording for any status. Overrides
            // must still return a message for all four values.
            LineStatus.AT_LEAST_ONE_SUSPENDED_LINE ->
                context.getString(R.string.profile_restricted_mode_message_at_least_one_suspended_line)

            LineStatus.ALL_TERMINATED_LINES ->
                context.getString(R.string.profile_restricted_mode_all_terminated_line)

            // Both terminated-line branches pass the short brand name as a format argument, so
            // their string resources need exactly one placeholder. The first two branches pass no
            // arguments.
            LineStatus.ALL_AUTHORIZED_LINES_ARE_TERMINATED_BUT_HAVE_RED ->
                context.getString(R.string.profile_restricted_mode_message_all_authorized_terminated_have_red, getBrandNameShort(context))

            LineStatus.ALL_AUTHORIZED_LINES_ARE_TERMINATED_BUT_HAVE_SFR ->
                context.getString(R.string.profile_restricted_mode_detailed_message_line_terminated, getBrandNameShort(context))
        }
    }

    /**
     * Initializes the restricted mode provider.
     * @param context the context
     */
    abstract fun initialize(context: Context)

    /**
     * Gets the icon resource ID to display for restricted mode.
     * @return the drawable resource ID for the restricted mode icon
     */
    @DrawableRes
    abstract fun getIconResId(): Int

    /**
     * Gets the title text to display for restricted mode.
     * @param context the context for string resources
     * @return the title string
     */
    abstract fun getTitle(context: Context): String

    /**
     * Gets the subtitle text to display for restricted mode.
     * @param context the context for string resources
     * @return the subtitle string
     */
    abstract fun getSubtitle(context: Context): String

    /**
     * Gets the short brand name associated with the restricted mode.
     * @param context the context for string resources
     * @return the short brand name string
     */
    abstract fun getBrandNameShort(context: Context): String

    /**
     * Gets the description text to display for restricted mode.
     * @param context the context for string resources
     * @return the description string
     */
    abstract fun getDescription(context: Context): String

    /**
     * Gets the default account type for restricted mode.
     * @return the default account type string
     */
    abstract fun getDefaultAccountType(): String

    /**
     * Gets the label text for the account.
     * @return the account label string
     */
    abstract fun getAccountLabel(): String

    /**
     * Gets the fragment instance for restricted mode UI.
     * @return the Fragment to display
     */
    abstract fun getFragment(): Fragment

    /**
     * Gets the label icon resource ID.
     * @return the drawable resource ID for the label icon
     */
    @DrawableRes
    abstract fun getLabelResId(): Int

    /**
     * Creates a fragment with the specified parameters.
     * @param accountType the account type
     * @param login the login
     * @return the newly created Fragment
     */
    abstract fun createFragment(
        accountType: String,
        login: String
    ): Fragment

    /**
     * Gets the service code for account information.
     * @return the service code, or null if not available
     */
    abstract fun getAccountInfo(): ServiceCode?

    /**
     * Gets detailed prospect information.
     */
    abstract val details: ProspectFragment?

    /**
     * Gets the action text for restricted mode UI.
     * @param context the context for string resources
     * @return the action text string
     */
    abstract fun getActionText(context: Context): String

    /**
     * Gets the help text for restricted mode UI.
     * @param context the context for string resources
     * @return the help text string
     */
    abstract fun getHelpText(context: Context): String

    /**
     * Creates an intent for restricted mode actions.
     * @param context the context
     * @return the Intent to launch
     */
    abstract fun createIntent(context: Context): Intent

    /**
     * Gets the message text to display for restricted mode.
     * @param context the context for string resources
     * @return the message string
     */
    abstract fun getMessageText(context: Context): String

    /**
     * Gets the short text description for restricted mode.
     * @param context the context for string resources
     * @return the short text string
     */
    abstract fun getShortText(context: Context): String

    /**
     * Gets the device type for restricted mode.
     * @return the device type string
     */
    abstract fun getDeviceType(): String

    /**
     * Checks if the mode is currently restricted.
     */
    abstract val isRestricted: Boolean

    /**
     * Checks if restricted mode features are available.
     * @return true if the mode is available, false otherwise
     */
    abstract fun isAvailable(): Boolean

    /**
     * Checks if the mode is suspended.
     * @return true if suspended mode is active, false otherwise
     */
    abstract fun isSuspended(): Boolean

    /**
     * Defaults to true, so support is only turned off when a subclass overrides this property.
     */
    open val isSupported: Boolean
        /**
         * Checks if restricted mode is supported by this provider.
         * @return true if supported, false otherwise
         */
        get() = true

    /**
     * The web page where the customer adds an emergency phone number to a secured line (TV-option
     * one-time-code step); none unless the operator's provider gives one.
     */
    open val emergencyPhoneNumberUrl: String?
        get() = null
}
