/*
 * Retention settings that default to approved with thirty days of kept records.
 */
package recording

data class RecordsExpiration(val approved: Boolean = true, val howManyDaysRecordsAreKept: Int = 30)
