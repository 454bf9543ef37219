/*
 * Builds one value lazily from the first caller's argument, using a volatile read then a locked
 * recheck; arguments from later calls are ignored, and the creator is released once used.
 */
package app.bitrate

import kotlin.jvm.Volatile

open class SynchronizedLazy<T, A>(creator: (A) -> T) {

  private var creator: ((A) -> T)? = creator

  @Volatile
  private var value: T? = null

  /**
   * Same as [get], under the name the database companions' callers use.
   */
  fun getInstance(arg: A): T = get(arg)

  fun get(arg: A): T {
    val cached = value
    return if (cached != null) {
      cached
    } else {
      synchronized(this) {
        val existing = value
        if (existing != null) {
          existing
        } else {
          val typedValue = creator!!(arg)
          value = typedValue
          creator = null
          typedValue
        }
      }
    }
  }
}
