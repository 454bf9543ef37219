/*
 * Supplies configuration values by integer key, each kept as an encoded string and turned into
 * plain text through KeyMaterial.decodeString only when requested. Any failure, including an
 * unknown key or a decoding exception, yields an empty string instead of an exception, so callers
 * should treat an empty result as a missing value.
 */
package app.config4

import android.annotation.SuppressLint
import app.crypto.KeyMaterial
import org.slf4j.LoggerFactory

/**
 * Holds encoded configuration values and decodes them on request.
 */
class ConfigStrings : KeyMaterial()
{
    companion object {
        private val LOG = LoggerFactory.getLogger(ConfigStrings::class.java)

        @Throws(Exception::class)
        fun decrypt(what: String): String {
            return KeyMaterial.decodeString(what)
        }

        @SuppressLint("SwitchIntDef")
        fun getConfigValue(key: Int): String = try {
            when (key) {
                0 -> decrypt(
                    "BCE3E367BCEC3D036B3B6A4EE14218AB7A23BA612AED6CF8E6BB92E4CA1E5D55663704741A33713BF1D02C49BC797AC4E504431122EA637101CECE5C"
                )

                1 -> decrypt(
                    "D5B4D29B35636DD23E2DE7E1BA29BC391A49F4E86348DB88A8C944D988B431D4461FDC2C5B0D50698EDF297254A831301B34C8D866B5398CD9B6119AA4BE288BEB0A"
                )

                else -> throw IllegalArgumentException()
            }
        } catch (e: Exception) {
            "" // Empty strings instead of undefined
        }
    }
}
