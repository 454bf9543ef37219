package app.crypto

import app.crypto.CipherUtil.SeedGenerator

/**
 * Source for seed computation
 */
object SeedSource {

    private var cachedBytes: ByteArray? = null
    private var cachedForNameBytes: ByteArray? = null

    private val valueSeedGenerator: SeedGenerator = object : SeedGenerator {
        override fun getSeed(): ByteArray = getValueBytes()
    }

    private val nameSeedGenerator: SeedGenerator = object : SeedGenerator {
        override fun getSeed(): ByteArray = getForNameBytes()
    }

    /**
     * Gets the bytes for [SeedSource.getNameSeedGenerator]
     *
     * @return The bytes to use
     */
    @JvmStatic
    fun getForNameBytes(): ByteArray {
        return computeSeedBytes(true)
    }

    /**
     * Gets the bytes for [SeedSource.getValueSeedGenerator]
     *
     * @return The bytes to use
     */
    @JvmStatic
    fun getValueBytes(): ByteArray {
        return computeSeedBytes(false)
    }

    /**
     * Gets the [SeedGenerator] backed by [SeedSource.getForNameBytes]
     *
     * @return the [SeedGenerator] to use
     */
    @JvmStatic
    fun getNameSeedGenerator(): SeedGenerator {
        return nameSeedGenerator
    }

    /**
     * Gets the [SeedGenerator] backed by [SeedSource.getValueBytes]
     *
     * @return the [SeedGenerator] to use
     */
    @JvmStatic
    fun getValueSeedGenerator(): SeedGenerator {
        return valueSeedGenerator
    }

    private fun computeSeedBytes(forName: Boolean): ByteArray {
        if (forName) {
            cachedForNameBytes?.let { return it }
        } else {
            cachedBytes?.let { return it }
        }
        var bytes = CharArray(17)
        for (i in 0..15) {
            if (forName) {
                bytes[i] = if (i > 9) ' ' else '9' - i
            } else {
                if (i <= 5) {
                    bytes[i] = 'f' - i
                } else {
                    bytes[i] = '9' - i + 6
                }
            }
        }
        return String(bytes).trim { it <= ' ' }.toByteArray().also { trimmed ->
            if (forName) {
                cachedForNameBytes = trimmed
            } else {
                cachedBytes = trimmed
            }
        }
    }
}
