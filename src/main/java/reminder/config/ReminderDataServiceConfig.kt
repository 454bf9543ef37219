/*
 * Immutable settings: scheme, authority, and a testReminders flag, false unless given.
 */
package reminder.config

data class ReminderDataServiceConfig(
    val scheme: String,
    val authority: String,
    val testReminders: Boolean = false,
)
