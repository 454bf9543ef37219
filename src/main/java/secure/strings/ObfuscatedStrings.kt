/*
 * Returns a decoded string selected by an integer index from 0 to 8. Each index maps to one fixed
 * hexadecimal literal, which is passed to decodeString2.
 */
package secure.strings

import android.annotation.SuppressLint
import app.crypto.KeyMaterial
import org.slf4j.LoggerFactory

/**
 * Decodes the obfuscated strings embedded in the app, selected by index.
 */
class ObfuscatedStrings : KeyMaterial() {
    companion object {
        private val log = LoggerFactory.getLogger(ObfuscatedStrings::class.java)

        /**
         * Suppresses the Android lint check named SwitchIntDef for this method.
         */
        @SuppressLint("SwitchIntDef")
        fun getString(id: Int): String {
            // Any decoding failure yields an empty string
            return try {
                // Any id outside 0 to 8 throws, and the catch below turns that into an empty
                // string too. For example, getString(9) returns "", so callers cannot tell an
                // unknown id from a failed decode.
                when (id) {
                    0 ->
                        decodeString2("4A8D24D8FA245A8C263544B26524C472CC0E4B59830FFE489A9016866FE038ADF63E0A7CD84D260C5768531B06BBF22518D388973CF93DF9B2E7")

                    1 ->
                        decodeString2("86B06C3D5E2AB521197708C6968553A2D5CD40AAD39ACCFF6D06CC766648BDBCBE8DEF22DCA13D0A6D989B87828D3F5F90808BE6B17795C1869DD7796065")

                    2 ->
                        decodeString2("42874CF47FB8333F2D068E35495567882D04B0E12BC855481BDF1E637CEFD0B118E60100BE3150456C34986809736FFAAC82F1DA684FB53BFD")

                    3 ->
                        decodeString2("B725455519A672B21220652639E59031D84D353DCBB08A90A1A0CEED88E24E567B98B5A76449DC902FEE89BA4F11182D9C55544F2F828A79FB02E928096B")

                    4 ->
                        decodeString2("682D64BA85430A28DDC8103E3BD02576ABF8B535C2F18F0A6675E61D20C11518DD2FB8D7A84B71C45538FDD79603A79C444200AB9DA535128ECBE9B1639E35DA14C77A")

                    5 ->
                        decodeString2("01753D73D233EA49CFE60984978BA9C10486BF5F080B14FE612FECE45EAEB4B1481388E21B5D72E82774BE5879CE580CE45EF05623FDC2EA5ABF93E169FF33984D56C1B8CC8E71")

                    6 ->
                        decodeString2("FA5BECAB34CE3AE422591D0A5DB0347F87783017DE43E16347CFB94829B7B35B126D7D2F4E3B8B4D0ADFA90B6990E5305910F52DDDCC8AD9960C57C1B13EB88951397AFAF85AFF")

                    7 ->
                        decodeString2("CF88652CBF37A8B301EC0F02522737BC72CE2E7A73FB7B54ACE0643C38D155D501132126451BC90B665F4A8DEA87C52BE3865E1633E73F9F92EC671EB9")

                    8 ->
                        decodeString2("3FEA92B81A38E786369333DC5AD31B03160A500BD0723CD088F9D14A020F685594DE84F2565DC7EA97F52245DB0A76D5EE7E8A6CDF82360326114883CB4F")

                    else ->
                        throw IllegalArgumentException()
                }
            } catch (e: Exception) {
                ""
            }
        }
    }
}
