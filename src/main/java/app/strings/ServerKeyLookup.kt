/*
 * Object that returns a string for an integer key by passing a fixed hex literal to decodeString,
 * which it inherits from KeyMaterial. Keys 0 through 4 each have their own literal. Any other key,
 * or any exception thrown while decoding, makes lookupKey return an empty string instead of
 * propagating the error.
 */
package app.strings

import android.annotation.SuppressLint

import androidx.compose.runtime.internal.StabilityInferred

import app.crypto.KeyMaterial

import org.slf4j.LoggerFactory

@StabilityInferred(parameters = 0)
internal object ServerKeyLookup : KeyMaterial() {
    private val LOG = LoggerFactory.getLogger(ServerKeyLookup::class.java)

    @SuppressLint("SwitchIntDef")
    fun lookupKey(key: Int): String {
        // The catch also absorbs the IllegalArgumentException from the else branch, so a caller
        // passing key 5 gets an empty string and must treat that as a miss.
        return try {
            when (key) {
                0 -> decodeString("41D35FE88F7EE26AACC9C1BE4F01F00B30907826D1E6AAFCE57AF159B9520B5CA828CA2AE76CA5B34772B62448BEE40D084CF831CEB1BA88D6C2347288C04AB8ECFA0C5FEC2AB5CA2353F6")
                1 -> decodeString("163AC91BAA65DCC2C15B6F0F9E52AB19FF312D5735F4769D8B66DB8822C1D3B468FCE73A1362305C8F262E17FAB6DF30BB18E20CA21DD40A074E054D69224615B9376A3FF028D1148555DE")
                2 -> decodeString("F280F9BB50B8F9783E35E78E5456CF08BC06A9D7D2E91D8715C99F474C6902B4C76186DD7F5E89F8EBD98C8BF260F9C8D52191659C7548843D4AB7D4E6BE8E04BD0031ED93AA3F2AFD677CA20886FE775CE68194A17D1C4518A5")
                3 -> decodeString("370BBEC72986CC4B454A51AACCCBF6AF3FDB2AFBA0975A9857881AD8492244AC5EBD7E9E85F67A6C5E62A75B2E4021A41B2EB7C5E9AC01565FFA482FDB44B2A3")
                4 -> decodeString("BB23AFAA5757BEC9920ED3AB80F31AAC95508F59B8AB6BFADB0690E46FBADAF91301D078B2F359B627224D01")
                else -> throw IllegalArgumentException()
            }
        } catch (e: Exception) {
            ""
        }
    }
}
