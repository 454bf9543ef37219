package app.access

/**
 * Why the service access configuration could not be given: the service sent an empty answer, or
 * it has no configuration for the service asked about.
 */
enum class ServiceError {
    EMPTY_BODY,
    UNKNOWN,
}
