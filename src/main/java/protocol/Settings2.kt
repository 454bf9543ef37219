package protocol

/**
 * Value for each setting ID. Indices are settings IDs. Only values for settings IDs smaller than
 * 10 can be stored.
 */
class Settings2 {
    /**
     * Bit i is set once setting i has been stored, so the getters can tell a stored 0 from an
     * unset id.
     */
    private var _set: Int = 0
    private val values = IntArray(10)

    operator fun get(id: Int): Int {
        // Returns 0 for an id that was never set, and throws for an id outside 0 until 10.
        return values[id]
    }

    // Setting ID 1
    fun getHeaderTableSize(): Int {
        return if ((_set and (1 shl 1)) != 0) values[1] else -1
    }

    /**
     * Returns MAX_INT if MAX_CONCURRENT_STREAMS (setting ID 4) is not set.
     */
    fun getMaxConcurrentStreams(): Int {
        return if ((_set and (1 shl 4)) != 0) values[4] else Int.MAX_VALUE
    }

    // Setting ID 5
    fun getMaxFrameSize(defaultValue: Int): Int {
        return if ((_set and (1 shl 5)) != 0) values[5] else defaultValue
    }

    /**
     * Returns the initial window size (setting ID 7), or 65535 if it is not set.
     */
    fun getInitialWindowSize(): Int {
        return if ((_set and (1 shl 7)) != 0) values[7] else 65535
    }

    fun isSet(id: Int): Boolean {
        return ((_set and (1 shl id)) != 0)
    }

    fun merge(other: Settings2) {
        for (i in 0 until 10) {
            // Only ids set in other are copied and overwrite ours; ids unset in other keep our
            // value.
            if (other.isSet(i)) set(i, other[i])
        }
    }

    /**
     * Sets the value for `id`. Ids outside of the stored range are ignored.
     */
    operator fun set(id: Int, value: Int): Settings2 {
        if (id in values.indices) {
            _set = _set or (1 shl id)
            values[id] = value
        }
        return this
    }

    fun size(): Int {
        // Counts set ids; with ids 1 and 4 set this is 2.
        return Integer.bitCount(_set)
    }

    companion object {
    }
}
