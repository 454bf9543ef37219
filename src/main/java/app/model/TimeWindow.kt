package app.model

/**
 * Holder of a checked time range (seconds) and a delta time (milliseconds).
 */
data class TimeWindow(
    /** Checked time range in seconds, if any. */
    val checkTimeRangeSeconds: Long?,
    /** Delta time in milliseconds. */
    val deltaTimeMs: Long
) {

  /**
   * Uses Any.toString rather than the data class form, so no field values are printed.
   */
  override fun toString(): String = super.toString()

  companion object
}
