/*
 * Holds three encoded strings and returns one decoded by index through select, which passes each
 * one to decodeString.
 */
package app.stringcodec

import android.annotation.SuppressLint
import app.crypto.KeyMaterial
import org.slf4j.LoggerFactory

class StringCrypto : KeyMaterial() {
    companion object {
        private val logger = LoggerFactory.getLogger(StringCrypto::class.java)

        /**
         * A thin wrapper so that every branch of select goes through one call, and any exception
         * it throws is swallowed by select.
         */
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
                // Indexes 0 to 2 are the only valid keys, and any other key throws inside the try,
                // so callers get the same empty result as for a decoding failure and cannot tell
                // the two apart.
                when (key) {
                    0 -> decode(
                        "65576653711B544FEE78A273C04C675A9E4BE40" +
                                "1A949E102F887F67C169A27386036ACA10CC46AC6DB1FE2E85293A36A27D083FF5BB12D"
                    )
                    1 -> decode(
                        "BF5FDE2F2B07753BC7E581933315059FB9AD5711D6344420BC9C9DBA2CB3F0D" +
                        "636ADA1E5DDFDAF4AD03365FE6D53C47D5515CEDB3431E93D1599CA"
                    )
                    2 -> decode(
                        "8B0D9963ED934676929504A8B842B96425C2AA2A5EA" +
                        "6E89FEDC853C783C266AF2FCDF4A0423978829B00CEDE9ABA6BF16060CC57A14519131271A7"
                    )
                    else -> throw IllegalArgumentException()
                }
            } catch (e: Exception) {
                ""
            }
    }
}
