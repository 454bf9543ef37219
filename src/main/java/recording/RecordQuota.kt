/*
 * Recording quota with total and remaining capacity, in the unit that quotaType names.
 */
package recording

data class RecordQuota(
		val quotaType: QuotaUnit,
		val fullCapacity: Long,
		val availableCapacity: Long)
{
	enum class QuotaUnit {
		MINUTES,
		BYTE_SPACE,
		RATIO
	}
}
