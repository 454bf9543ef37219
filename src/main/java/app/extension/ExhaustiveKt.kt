/*
 * Returns its receiver unchanged, so reading it after a when forces that when to be exhaustive.
 */
package app.extension

val <T> T.exhaustive: T get() = this
