/*
 * Callback contract for reporting a chosen start or end margin value.
 */
package ui.picker

interface  MarginChangeListener {

    fun onStartMarginChanged(value: Int)

    fun onEndMarginChanged(value: Int)
}
