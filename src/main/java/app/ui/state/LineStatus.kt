/*
 * Enumerates four named aggregate statuses for a set of lines.
 */
package app.ui.state

enum class LineStatus {
    AT_LEAST_ONE_SUSPENDED_LINE,
    ALL_TERMINATED_LINES,
    ALL_AUTHORIZED_LINES_ARE_TERMINATED_BUT_HAVE_RED,
    ALL_AUTHORIZED_LINES_ARE_TERMINATED_BUT_HAVE_SFR
}
