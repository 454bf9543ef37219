/*
 * Names content providers with string values and parses them leniently.
 */
package app.model2

enum class ProviderType(
    val value: String,
) {
    ALLOCINE("ALLOCINE"),
    PLM("PLM"),
    TELECABLE("TELECABLE"),
    OTHER("OTHER"),
    ;

    companion object {
        /**
         * Matching ignores case, so "plm" gives PLM, and any unmatched string returns OTHER
         * instead of throwing.
         */
        fun fromValue(s: String): ProviderType = entries.firstOrNull { it.value.equals(s, ignoreCase = true) } ?: OTHER
    }
}
