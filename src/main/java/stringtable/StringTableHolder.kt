/*
 * Maps a small integer id to a string that decodeString recovers at run time from a hard-coded hex
 * constant. lookup accepts ids 0 to 3; any other id throws inside the try block.
 */
package stringtable

import android.annotation.SuppressLint
import app.crypto.KeyMaterial
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class StringTableHolder : KeyMaterial() {

    companion object KeyedStrings {

        /**
         * Static for Java callers; it forwards to decodeString and lets its exceptions propagate.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun decrypt(key: String): String {
            return decodeString(key)
        }

        private val log: Logger = LoggerFactory.getLogger(StringTableHolder::class.java)

        // ---------- LOOKUP K -> V -------

        @SuppressLint("SwitchIntDef")
        fun lookup(@StringHolderId key: Int): String {
            // All exceptions are caught here, including the unknown-id one, so a bad id or a
            // decoding failure both return an empty string.
            return try {
                when (key) {
                    0 -> decrypt("F7EFDCC1C62FF0F7E4C46E3FE49915A86DC518C5AEFFC09FA8FE117EB6A29D33CCEE401C00FFF185FB")
                    1 -> decrypt("56A4859B153AC50A467511A58A6F9CDD2EA07896308559B6B24D6FE177528D192EDABD1C834702FEE9BFBC5551")
                    2 -> decrypt("063801B2D8E029A26F59CF29CDC1389DE37541E771C6D72670648E627C7584DF60CB54B8E89F798177427C6AB0")
                    3 -> decrypt("A9638E7F392A9E497BEEE6B4533228264CD7C8A5C53AD54919254C0FBEB2A160859CFC216D36B6B92B6D291DD93F837215")
                    else -> throw IllegalArgumentException()
                }
            } catch (e: Exception) {
                ""
            }
        }
    }
}
