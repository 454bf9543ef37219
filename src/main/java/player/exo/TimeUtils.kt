/*
 * Passes a millisecond value to normalizeOrUnset and returns its result.
 */
package player.exo

internal fun normalize(ms: Long): Long {
    return normalizeOrUnset(ms)
}

private fun normalizeOrUnset(ms: Long): Long {
    return if (ms == -9223372036854775807L) -9223372036854775807L else ms
}
