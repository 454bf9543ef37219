package app.epg.service

import app.model.Outcome

/**
 * Gives the value of [success] for a success and of [failure] for a failure.
 */
internal inline fun <R, E, T> Outcome<R, E>.fold(success: (R) -> T, failure: (E) -> T): T =
    when (this) {
        is Outcome.Success -> success(value)
        is Outcome.Failure -> failure(error)
    }
