package privacy.ui

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

/**
 * Sealed, so both asString functions can list every case without an else branch.
 */
sealed class UiText {
    data class StringValue(val value: String) : UiText()

    /**
     * Not a data class, so two instances with the same resId and args are never equal; args are
     * passed unchanged as format arguments.
     */
    class ResourceValue(
        @StringRes val resId: Int,
        vararg val args: Any,
    ) : UiText()

    /** Concatenates multiple [UiText] parts using [prefix] as delimiter. */
    class CompositeValue protected constructor() : UiText() {
        private lateinit var prefix: UiText
        private lateinit var parts: List<UiText>

        /**
         * Each part is resolved and joined with the resolved prefix, e.g. parts "a", "b" and
         * prefix ", " give "a, b".
         */
        fun resolveParts(context: Context): String =
            parts.joinToString(prefix.asString(context)) { it.asString(context) }
    }

    /**
     * For use in ViewModels, Activities or Fragments for correct processing of [CompositeValue]
     *
     * @param context any context appropriate for fetching string resources
     * @return a [String] representing this to-be-localized value
     */
    fun asString(context: Context): String =
        when (this) {
            is StringValue -> value
            is ResourceValue -> context.getString(resId, *args)
            is CompositeValue -> resolveParts(context = context)
        }

    /**
     * For use in Composition, covers all [UiText] possibilities in a single call
     *
     * @return a [String] representing this to-be-localized value
     */
    @Composable
    fun asString(): String =
        when (this) {
            is StringValue -> value
            is ResourceValue -> stringResource(resId, *args)
            is CompositeValue -> resolveParts(LocalContext.current)
        }
}
