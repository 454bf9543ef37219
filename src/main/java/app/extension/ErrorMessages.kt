/*
 * Maps TviError cases and TviMetaOption impacts to localized text, and ErrorMessages forwards to
 * the same extensions for callers that pass the receiver as an argument.
 */
package app.extension

import android.content.res.Resources
import android.text.Spanned
import app.glide.StringResources
import app.parc.error.TviError
import com.dalrera.android.tv.tvi.model.TviImpact
import com.dalrera.android.tv.tvi.model.TviMetaOption

/**
 * Get localized error message from TviError.
 */
fun TviError.getErrorMessage(resources: Resources): String {
    // This when is an expression without else, so it must cover every TviError subtype; both
    // no-eligible-option errors share one message, and UserMessageError returns its own text
    // unchanged.
    return when (this) {
        is TviError.MessageError -> resources.getString(StringResources.tvi_error_default_message)
        is TviError.NotEligibleAroError -> resources.getString(StringResources.not_eligible_aro_error_message)
        is TviError.NoEligibleOptionForChannelError -> resources.getString(StringResources.option_dialog_no_option_found)
        is TviError.EmptyCatalogError -> resources.getString(StringResources.empty_catalog_error_message)
        is TviError.InvalidOtpCodeError -> resources.getString(StringResources.tvi_error_otp_code_invalid)
        is TviError.UserMessageError -> this.userMessage
        is TviError.NoEligibleOptionForSiCodeError -> resources.getString(StringResources.option_dialog_no_option_found)
    }
}

fun TviMetaOption.getImpactsText(resources: Resources): Spanned? {
    // The result is null only when there are no impacts; impacts of neither kind give
    // fromHtmlOrEmpty applied to an empty builder.
    return if (impacts.isNotEmpty()) {
        val messageBuilder = StringBuilder()

        val autoSubscribeImpacts = impacts.filterIsInstance<TviImpact.AutoSubscribe>()
        if (autoSubscribeImpacts.isNotEmpty()) {
            // Each pack label is wrapped in the pack item resource and appended in order, and the
            // joined list fills the auto-subscribe template.
            val packsList =
                autoSubscribeImpacts.fold("") { acc, impact -> acc + resources.getString(StringResources.tvi_impact_pack_item, impact.label) }
            messageBuilder.append(resources.getString(StringResources.tvi_impact_auto_subscribe, packsList))
        }

        // Auto-terminate packs are handled the same way, and their text is appended after a
        // newline.
        val autoTerminateImpacts = impacts.filterIsInstance<TviImpact.AutoTerminate>()
        if (autoTerminateImpacts.isNotEmpty()) {
            val packsList =
                autoTerminateImpacts.fold("") { acc, impact -> acc + resources.getString(StringResources.tvi_impact_pack_item, impact.label) }

            if (impacts.isNotEmpty()) {
                messageBuilder.append("\n")
            }
            messageBuilder.append(resources.getString(StringResources.tvi_impact_auto_terminate, packsList))
        }

        messageBuilder.toString().fromHtmlOrEmpty()
    } else {
        null
    }
}

/**
 * The texts above for callers that pass the error or the option as first argument.
 */
object ErrorMessages {
    fun getErrorMessage(error: TviError, resources: Resources): String = error.getErrorMessage(resources)

    fun getImpactsText(metaOption: TviMetaOption, resources: Resources): Spanned? = metaOption.getImpactsText(resources)
}
