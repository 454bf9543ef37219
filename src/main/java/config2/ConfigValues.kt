/*
 * Returns configuration strings for key 0 or 1 by passing fixed encoded text to decodeString from
 * KeyMaterial.
 */
package config2

import android.annotation.SuppressLint
import app.crypto.KeyMaterial
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ConfigValues : KeyMaterial() {
    companion object Keys {
        private val log: Logger = LoggerFactory.getLogger(ConfigValues::class.java)
        private fun decode(value: String): String = decodeString(value)

        @SuppressLint("SwitchIntDef")
        fun getConfigValue(key: Int): String = try {
            when (key) {
                0 -> decode("D954D16DA2F28BA8D3162F090144C4AC13A17F3E39BE2DD8BDEF9A2682AF8B02917F3DA6D91C9155C9BBBE2A")
                1 -> decode("0C2B92012CC2DC93CFBC481C3E1A5CFE48B35A46D978DA9902AE3B7B2C34F03B2642FC8FE0B45D068DD20B8EA262AD8A")
                else -> throw IllegalArgumentException()
            }
        } catch (e: Exception) {
            ""
        }
    }
}
