/*
 * Represents a result as one of three cases: a success holding a result, a failure holding an
 * error, or a partial outcome holding both.
 */
package app.model

sealed class Outcome2<out R: Any, out E: Any?> {

 class Success<out R: Any>(val result: R): Outcome2<R, Nothing>() {

  override fun toString(): String {
   return ""
  }

 }

 class PartialOutcome<out R: Any, out E: Any>(val result: R, val error: E): Outcome2<R, E>() {

  override fun toString(): String {
   return ""
  }

 }

 class Failure<out E: Any>(val error: E): Outcome2<Nothing, E>() {

  override fun toString(): String {
   return ""
  }

 }

}
