/*
 * Turns a small integer key into plain text by choosing a fixed encoded literal and passing it
 * through decodeString; callers use only decryptString, which catches any exception and returns an
 * empty string instead.
 */
package crypto.strings

import android.annotation.SuppressLint
import app.crypto.KeyMaterial
import org.slf4j.LoggerFactory

class StringDecryptor : KeyMaterial() {

    companion object {
        private val logger: org.slf4j.Logger = LoggerFactory.getLogger(StringDecryptor::class.java)

        @Throws(Exception::class)
        private fun decrypt(string: String): String {
            // Any exception thrown by decodeString propagates up to decryptString, which converts
            // it into an empty result.
            return decodeString(string)
        }

        /** Returns the decrypted text for the given key, or an empty string on failure. */
        @SuppressLint("SwitchIntDef")
        fun decryptString(key: Int): String {
            return try {
                // Only keys 0 through 5 have a literal; branch order does not matter because each
                // value is matched exactly, and any other key throws, so it also yields an empty
                // string.
                when (key) {
                    0 -> decrypt("BBA0AC1B40A25943FA5AD2D9826516FFE32694A4303E6654B8AE9980F5D4F240E83A06134586E728109096E45F")
                    2 -> decrypt("420272CE6A46304BD764F433CB2CF74694698FEF63BB29D2B74DC18A8CAB124E6FD2E34952CA365D91E34008ABB0D10E4F")
                    1 -> decrypt("96BB085AA1E4DF249F32F0660EB7B41DF6B540B363A2F2ECEC776D3A649992CB0397C65B9C9462A1CC28AD19D685FFECC1")
                    3 -> decrypt("E626E6A1309430D2AC3D41B470A4FD2E5EE42BC1A253A14EA86C98A791DC7E5E9A9D5F39DBA4617BA23811567B413E9B0D393FCC")
                    4 -> decrypt("0E2FB3A3E7DA498EE69E0D40F2793B3ACF7507A6E24B03F1CD79F0F774F8741DE45A950EE05B11BF0206257EA2424EF9A91B2FA572F7E9B5")
                    5 -> decrypt("760CAD61318BB7FF6F3F758DF98B3CD35AD7353B5BF39DCD9F348704B682E2BB3110652A47E986E01ECF56E710D704C36C")
                    else -> throw IllegalArgumentException()
                }
            } catch (E: Exception) {
                ""
            }
        }
    }
}
