/*
 * Holds one display flag, buttonAllCaps, which defaults to false.
 */
package privacy.ui

data class PrivacyDisplays(
        val buttonAllCaps: Boolean = false
)
