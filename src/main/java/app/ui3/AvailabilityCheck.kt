/*
 * Single-method contract that reports whether something is currently available.
 */
package app.ui3

interface AvailabilityCheck {
    fun isAvailable(): Boolean
}
