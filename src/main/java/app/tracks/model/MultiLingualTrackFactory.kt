/*
 * Turns a track's technical language code into a localized, readable label.
 * createMultiLingualTrack wraps that label into a MultiLingualTrack. getLanguageLabel lowercases
 * the name and tests a fixed sequence of suffix patterns, returning the string for the first match
 * or the unknown-language string. It can also append the enhanced-dialog label.
 */
package app.tracks.model

import android.content.Context
import java.util.Locale

object MultiLingualTrackFactory {

    fun createMultiLingualTrack(context: Context, technicalName: String): MultiLingualTrack {
        // The enhanced-dialog flag is left false here, so the label never has the suffix, and the
        // track keeps index -1 and a null groupIndex.
        return MultiLingualTrack(technicalName = technicalName, readableName = getLanguageLabel(context, technicalName))
    }

    fun getLanguageLabel(context: Context, technicalName: String, enhancedDialogIntelligibility: Boolean = false): String {
        val name = technicalName.lowercase(Locale.ROOT)
        // matches() must cover the whole string, so each pattern means "ends with one of these
        // codes", and the first match wins. For example, "audio_fra" gives French but "fra_audio"
        // gives unknown, and any name ending in "it", such as "lit", gives Italian.
        return when {
            name.matches(".*(fra|fr|fre)".toRegex()) -> context.getString(R.string.language_french)
            name.matches(".*(en|eng)".toRegex()) -> context.getString(R.string.language_english)
            name.matches(".*(qaa)".toRegex()) -> context.getString(R.string.language_qaa)
            name.matches(".*(qad)".toRegex()) -> context.getString(R.string.language_qad)
            name.matches(".*(sme|se)".toRegex()) -> context.getString(R.string.language_sami)
            name.matches(".*(spa|es)".toRegex()) -> context.getString(R.string.language_spanish)
            name.matches(".*(ita|it)".toRegex()) -> context.getString(R.string.language_italian)
            name.matches(".*(por|pt)".toRegex()) -> context.getString(R.string.language_portuguese)
            name.matches(".*(rus|ru)".toRegex()) -> context.getString(R.string.language_russian)
            name.matches(".*(deu|de)".toRegex()) -> context.getString(R.string.language_german)
            name.matches(".*(pol|pl)".toRegex()) -> context.getString(R.string.language_polish)
            else -> context.getString(R.string.language_unknown)
        } + (if (enhancedDialogIntelligibility) {
            " ${context.getString(R.string.enhanced_dialog_intelligibility)}"
        } else {
            ""
        })
    }
}
