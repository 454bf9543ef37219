/*
 * Stores two encoded strings for the pricing package and decodes one by index through select,
 * which routes each one through decodeString.
 */
package app.tvi.pricing

import android.annotation.SuppressLint
import app.crypto.KeyMaterial
import org.slf4j.LoggerFactory

class EncodedStrings : KeyMaterial() {
    companion object {
        private val logger = LoggerFactory.getLogger(EncodedStrings::class.java)

        @Throws(Exception::class)
        private fun decode(encodedString: String): String {
            return decodeString(encodedString)
        }

        /**
         * Decodes the string stored under the given index, or returns an empty string on failure.
         */
        @SuppressLint("SwitchIntDef")
        fun select(key: Int): String =
            try {
                // Only keys 0 and 1 are valid, and an unknown key throws inside the try and ends
                // in the same empty result as a decoding error, so an empty return does not show
                // which case happened.
                when (key) {
                    0 -> decode(
                        "FC5333E7D821FCD74E6C9058AA3426D152FD8AEC94CA0831F9C49805297DA2C7CB470868F73D53EDB7"
                    )
                    1 -> decode(
                        "4E670AF609EEB1556ED32FF27FD4A6227750C58BE163FCE37B8AAB481D344E66517BB4621E2E3410535CEDF17C"
                    )
                    else -> throw IllegalArgumentException()
                }
            } catch (e: Exception) {
                ""
            }
    }
}
