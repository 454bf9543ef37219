/*
 * Recurrence kinds with integer codes 0 to 4.
 */
package recording

/**
 * Record schedule recurrence type
 * */
enum class RecordRecurrence(val recordRecurrenceCode: Int)
{
    ONCE(0),
    DAILY(1),
    MONDAY_TO_FRIDAY(2),
    MONDAY_TO_SATURDAY(3),
    WEEKLY(4);

    companion object {
        /**
         * single throws when no entry matches and the catch turns that into null, so fromCode(7)
         * and fromCode(null) both return null.
         */
        fun fromCode(recurrenceCode: Int?): RecordRecurrence? = try {
            recurrenceCode?.let {
                values().single { it.recordRecurrenceCode == recurrenceCode }
            }
        } catch (error: Exception) {null}
    }
}
