package app.extension

import java.text.Normalizer

private val DIACRITICS_REGEX = "\\p{InCombiningDiacriticalMarks}+".toRegex()

/**
 * Supprime tous les signes diacritiques d'un texte
 */
fun CharSequence.removeDiacritics(): String {
    // NFD splits "é" into "e" plus a combining mark, which the regex then strips. Letters with no
    // decomposition, such as "ø", stay.
    return DIACRITICS_REGEX.replace(Normalizer.normalize(this, Normalizer.Form.NFD), "")
}
