/*
 * Turns integer margins into display labels: zero stays "0", any other value gets a "+ " or "- "
 * prefix, and the list helpers keep the input order in the returned arrays.
 */
package recordui

class MarginFormatter {
    companion object {
        fun formatPositive(margin: Int): String {
            return if (margin == 0) {
                margin.toString()
            } else {
                "+ $margin"
            }
        }

        fun formatEndMargins(margins: List<Int>): Array<String> {
            return margins.map { formatPositive(it) }.toTypedArray()
        }

        fun formatNegative(margin: Int): String {
            return if (margin == 0) margin.toString() else "- $margin"
        }

        fun formatStartMargins(margins: List<Int>): Array<String> {
            return margins.map { formatNegative(it) }.toTypedArray()
        }
    }
}
