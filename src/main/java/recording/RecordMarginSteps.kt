/*
 * Holds the allowed start and end margin step values as lists.
 */
package recording

data class RecordMarginSteps(val startMarginSteps: List<Int>, val endMarginSteps: List<Int>)
