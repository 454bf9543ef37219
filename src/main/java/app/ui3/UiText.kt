/*
 * Holds display text that becomes a string only when resolved with a Context or inside a
 * composable. The text can be a literal, a string resource with arguments, items joined by a
 * separator, or a MessageFormat pattern. Both asString variants branch on the subtype and resolve
 * nested UiText arguments before formatting.
 */
package app.ui3

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import java.text.MessageFormat

sealed class UiText {

    companion object

    fun asString(context: Context): String = when (this) {
        is UiText.StringValue -> this.value
        is UiText.ResourceValue -> {
            // Arguments that are themselves UiText are resolved first, so a resource string can
            // embed other UiText.
            if (this.args.isEmpty()) context.getString(this.resId)
            else context.getString(this.resId, *this.args.formattingUiText(context))
        }
        is UiText.JoinedText -> this.join(context)
        is UiText.FormattedText -> MessageFormat.format(
            this.pattern.asString(context),
            *this.args.formattingUiText(context)
        )
    }

    /**
     * Reads resources through stringResource, but JoinedText still resolves its pieces with
     * LocalContext and the Context-based asString.
     */
    @Composable
    @ReadOnlyComposable
    fun asString(): String = when (this) {
        is UiText.StringValue -> this.value
        is UiText.ResourceValue -> {
            if (this.args.isEmpty()) stringResource(this.resId)
            else stringResource(this.resId, *this.args.formattingUiText())
        }
        is UiText.JoinedText -> this.join(LocalContext.current)
        is UiText.FormattedText -> MessageFormat.format(
            this.pattern.asString(),
            *this.args.formattingUiText()
        )
    }

    data class StringValue(val value: String) : UiText()

    class ResourceValue(
        @StringRes val resId: Int,
        vararg val args: Any,
    ) : UiText()

    class JoinedText(
        private val separator: UiText,
        private val items: List<UiText>,
    ) : UiText() {
        fun join(context: Context): String =
            items.joinToString(separator.asString(context)) { it.asString(context) }
    }

    /**
     * The pattern uses MessageFormat placeholders rather than resource format specifiers. For
     * example, "{0} of {1}" with the args 3 and 10 gives "3 of 10".
     */
    class FormattedText(
        val pattern: UiText,
        vararg val args: Any
    ) : UiText()
}

// Resolves any UiText among the format arguments to its string value.
private fun Array<out Any>.formattingUiText(context: Context): Array<Any> = map { arg: Any ->
    when (arg) {
        is UiText -> arg.asString(context)
        else -> arg
    }
}.toTypedArray()

/**
 * Must run during composition, because UiText arguments resolve through the composable asString.
 */
@Composable
@ReadOnlyComposable
private fun Array<out Any>.formattingUiText(): Array<Any> = map { arg: Any ->
    when (arg) {
        is UiText -> arg.asString()
        else -> arg
    }
}.toTypedArray()
