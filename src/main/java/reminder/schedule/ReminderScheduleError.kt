/*
 * Closed set of reasons why scheduling a reminder can fail, each a ReportableError whose message
 * names the case. Only TooLate carries data, the delay in minutes, and defines equality on it; the
 * other cases are singletons. Every case overrides toString to return an empty string, so the
 * message is what tells the cases apart.
 */
package reminder.schedule

import app.parc.request.ReportableError

sealed class ReminderScheduleError : ReportableError {
  class TooLate(val delayInMinutes: Int) : ReminderScheduleError() {
    override val message: String
      get() = "TooLate($delayInMinutes)"

    override fun toString(): String = ""

    /**
     * Two TooLate errors are equal when their delays match: TooLate(5) equals another TooLate(5)
     * but not TooLate(10).
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is TooLate) return false

      if (delayInMinutes != other.delayInMinutes) return false

      return true
    }

    /**
     * Hashes only the delay, consistent with equals.
     */
    override fun hashCode(): Int {
      return delayInMinutes.hashCode()
    }
  }

  object ProgramAlreadyStarted : ReminderScheduleError() {
    override val message: String
      get() = "ProgramAlreadyStarted"

    override fun toString(): String = ""
  }

  object CannotScheduleExactAlarms : ReminderScheduleError() {
    override val message: String
      get() = "CannotScheduleExactAlarms"

    override fun toString(): String = ""
  }

  object MissingPostNotificationPermission : ReminderScheduleError() {
    override val message: String
      get() = "MissingPostNotificationPermission"

    override fun toString(): String = ""
  }

  object ReminderNotificationChannelDisabled : ReminderScheduleError() {
    override val message: String
      get() = "ReminderNotificationChannelDisabled"

    override fun toString(): String = ""
  }

  object AlreadyExists : ReminderScheduleError() {
    override val message: String
      get() = "AlreadyExists"

    override fun toString(): String = ""
  }

  object BackgroundRestricted : ReminderScheduleError() {
    override val message: String
      get() = "BackgroundRestricted"

    override fun toString(): String = ""
  }
}
