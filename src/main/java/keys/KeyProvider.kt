/*
 * Maps the key indexes 0, 1 and 2 to strings decoded by the inherited KeyMaterial.decodeString.
 * Any other index, or any decoding error, yields an empty string instead of an exception.
 */
package keys

import android.annotation.SuppressLint
import app.crypto.KeyMaterial
import org.slf4j.LoggerFactory

class KeyProvider : KeyMaterial() {

    companion object {
        private val logger = LoggerFactory.getLogger(KeyProvider::class.java)

        /**
         * Thin delegate to KeyMaterial.decodeString that lets decoding errors propagate; JvmStatic
         * exposes it as a static method to Java callers.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun decrypt(s: String): String {
            return KeyMaterial.decodeString(s)
        }

        @SuppressLint("SwitchIntDef")
        fun getKey(key: Int): String {
            // The catch also covers the IllegalArgumentException thrown for unknown indexes, so
            // getKey(3) returns "" just as a failed decode does.
            return try {
                when (key) {
                    0 -> {
                        decrypt("34A6CA1A30D5D76900CF663BFD5E9397AB69CD16529E2F1FED656DDF94139BEAFB319514BDAD6E61E3CF6618")
                    }
                    1 -> {
                        decrypt("08C099E14FF8771368A57FCFEA45FDFDBF2AE26BF996A4B56B835CED72D46E964F6942CF315804E3556C5E9AA9CA6269")
                    }
                    2 -> {
                        decrypt("A9C398D891CAAAD75FD51379F042BCFB0C6C1517921522DBFEA5509D6FF2E3ABE978FA6CF27A84894E29EE4A1C102BEF")
                    }
                    else -> throw IllegalArgumentException()
                }
            } catch (e: Exception) {
                ""
            }
        }
    }
}
