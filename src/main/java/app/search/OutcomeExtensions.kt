package app.search

import app.model.Outcome

/**
 * Runs [action] with the value of a successful outcome, then returns the outcome unchanged.
 */
internal inline fun <R : Any, E> Outcome<R, E>.doOnSuccess(action: (R) -> Unit): Outcome<R, E> {
    if (this is Outcome.Success) action(value)
    return this
}
