/*
 * Static logger that passes every message to registered LogListeners and writes it to Logcat under
 * one tag when it meets the current level. Higher level numbers mean more severity. The default
 * ERROR lets only errors reach Logcat, and SILENT lets none through. Every helper goes through
 * log.
 */
package valnora

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

open class ValnoraLog
{
    enum class LogLevel(val level: Int) {
        SILENT(6),
        ERROR(5),
        WARNING(4),
        NOTICE(3),
        DEBUG(2),
        VERBOSE(1);

        /**
         * True when this level is as severe as lev or more; for example, ERROR.isAtLeast(WARNING)
         * holds since 4 <= 5.
         */
        fun isAtLeast(lev: LogLevel) = lev.level <= this.level
    }

    companion object
    {
        private var level: LogLevel = LogLevel.ERROR

        @JvmStatic
        val currentLevel: LogLevel
            get() = level

        val tag = "Valnora"
        // Null until a caller assigns a list; listeners are called before any level filtering.
        var loggers: MutableList<LogListener>? = null

        fun setLevel(level: LogLevel) {
            this@Companion.level = level
        }

        @JvmStatic
        fun logDebug(message: String) {
            log(LogLevel.DEBUG, message)
        }

        @JvmStatic
        fun logError(message: String) {
            log(LogLevel.ERROR, message)
        }

        @JvmStatic
        fun logNotice(message: String) {
            log(LogLevel.NOTICE, message)
        }

        @JvmStatic
        fun logVerbose(message: String) {
            log(LogLevel.VERBOSE, message)
        }

        @JvmStatic
        fun logWarning(message: String) {
            log(LogLevel.WARNING, message)
        }

        @JvmStatic
        fun logException(exception: Exception) {
            // The stack trace is built only when ERROR passes the level or at least one listener
            // exists; a null loggers list counts as -1.
            if (level.level <= LogLevel.ERROR.level || (loggers?.size ?: -1) > 0) {
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                exception.printStackTrace(pw)
                log(LogLevel.ERROR, sw.toString())
            }
        }

        fun log(logLevel: LogLevel, message: String) {
            loggers?.forEach { it.onLog(message, logLevel) }

            // With the level set to WARNING (4), ERROR and WARNING print but NOTICE (3) does not.
            if (level.level <= logLevel.level) {
                when (logLevel) {
                    LogLevel.ERROR -> {
                        Log.e(tag, message)
                    }
                    LogLevel.WARNING -> {
                        Log.w(tag, message)
                    }
                    LogLevel.NOTICE -> {
                        Log.i(tag, message)
                    }
                    LogLevel.DEBUG -> {
                        Log.d(tag, message)
                    }
                    LogLevel.VERBOSE -> {
                        Log.v(tag, message)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun interface LogListener {
        fun onLog(message: String, level: LogLevel)
    }
}
