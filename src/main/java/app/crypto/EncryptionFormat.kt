/*
 * Wraps a string value in JSON, storing the level number under "v" and the level-specific payload
 * under "p". Encryptor decides the payload by level. Level 2 encrypts through
 * CipherUtil.encryptToString with the given generator, level 0 passes the value through unchanged,
 * and level 1 gives null, so "p" is left out. The type in Encryption is carried along, but only
 * the level steers encoding.
 */
package app.crypto

import app.crypto.CipherUtil.SeedGenerator
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.LoggerFactory

/**
 * Json encoding to encode a string value
 */
internal class EncryptionFormat {

    internal companion object {

        private val LOGGER = LoggerFactory.getLogger(EncryptionFormat::class.java)

        /**
         * Encode a value using json
         *
         * @param seedGenerator the seed generator
         * @param value the value to encode
         * @param encryption the encryption description of the value
         * @param encryptor the encryptor to use for encoding the value
         */
        internal fun encode(
            seedGenerator: SeedGenerator,
            value: String,
            encryption: Encryption,
            encryptor: Encryptor
        ): String {
            // For example, level 0 with "abc" yields {"v":0,"p":"abc"}, and level 1 yields
            // {"v":1}.
            val obj = JSONObject()
            // A JSONException is swallowed, and whatever keys were already put are returned.
            try {
                obj.put("v", encryption.version.getLevelNumber())
                val v = encryptor.encryptForLevel(encryption, seedGenerator, value)
                // Null comes from level 1 or from a failed encryption; both leave out "p".
                if (v != null) {
                    obj.put("p", v)
                }
            } catch (e: JSONException) {
                // Nothing
            }
            return obj.toString()
        }
    }

    /**
     * Neither encode nor encryptForLevel reads this type.
     */
    internal enum class EncryptionType {
        UNDEFINED,
        RAW,
        JSON;

        companion object {
            private val LOGGER = LoggerFactory.getLogger(EncryptionType::class.java)
        }
    }

    internal enum class EncryptionLevel {
        LVL_0,
        LVL_1,
        LVL_2;

        fun getLevelNumber(): Int {
            return when (this) {
                LVL_0 -> 0
                LVL_1 -> 1
                LVL_2 -> 2
            }
        }

        companion object {
            private val LOGGER = LoggerFactory.getLogger(EncryptionLevel::class.java)
        }
    }

    /**
     * The defaults mean Encryption() encodes at LVL_0, passing the value through as plain text.
     */
    internal data class Encryption(val type: EncryptionType = EncryptionType.UNDEFINED, val version: EncryptionLevel = EncryptionLevel.LVL_0) {
        companion object {
            private val LOGGER = LoggerFactory.getLogger(Encryption::class.java)
        }
    }

    internal open class Encryptor {

        /**
         * A null payload gives null, and an empty one gives "" without calling the cipher. Any
         * encryption exception is logged and turned into null.
         */
        private fun encryptValue(seedGenerator: SeedGenerator, clearPayload: String?): String? {
            return try {
                clearPayload?.let {
                    when {
                        clearPayload.isEmpty() -> ""
                        else -> CipherUtil.encryptToString(seedGenerator, clearPayload.toByteArray())
                    }
                }
            } catch (e: Exception) {
                LOGGER.error("Unable to encrypt value", e)
                null
            }
        }

        fun encryptForLevel(
            encryption: Encryption,
            seedGenerator: SeedGenerator,
            value: String
        ): String? {
            return when (encryption.version) {
                EncryptionLevel.LVL_2 -> {
                    encryptValue(seedGenerator, value)
                }
                EncryptionLevel.LVL_0 -> value
                EncryptionLevel.LVL_1 -> null
            }
        }
    }
}
