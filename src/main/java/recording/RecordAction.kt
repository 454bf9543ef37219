package recording

/**
 * Action requested on a record; each constant documents its own effect.
 */
enum class RecordAction
{
    /**
     * Watch the program
     * */
    WATCH,

    /**
     * Update schedule (reschedule)
     * */
    UPDATE,

    /**
     * Delete scheduled record(s)
     * */
    DELETE,

    /**
     * Stop the currently recording program
     * */
    STOP,

    /**
     * Keep the records older than the window expiration
     * */
    KEEP
}
