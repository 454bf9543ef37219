/*
 * Represents an immutable slot status paired with an optional user id, and can only be created
 * through Builder. Each mark method sets both fields and returns the builder for chaining. Build
 * copies the current values, so one builder can produce several snapshots.
 */
package app.model

import androidx.annotation.IdRes
import androidx.annotation.RestrictTo

/**
 * Immutable snapshot describing the status of a slot.
 */
class SlotState private constructor(val status: SlotStatus, val userId: Int?) {

  /** Builder used to assemble immutable [SlotState] instances. */
  @RestrictTo(RestrictTo.Scope.LIBRARY)
  class Builder {

    private var status: SlotStatus = SlotStatus.FREE

    /**
     * Null at the start and after markFree or markReset; markDone, markLocked and markReserved set
     * it.
     */
    private var userId: Int? = null

    // *** PUBLIC METHODS ***

    fun build(): SlotState {
      return SlotState(status, userId)
    }

    fun markDone(@IdRes userId: Int): Builder {
      status = SlotStatus.DONE
      this.userId = userId
      return this
    }

    fun markFree(): Builder {
      status = SlotStatus.FREE
      userId = null
      return this
    }

    fun markLocked(@IdRes userId: Int): Builder {
      status = SlotStatus.LOCKED
      this.userId = userId
      return this
    }

    fun markReserved(@IdRes userId: Int): Builder {
      status = SlotStatus.RESERVED
      this.userId = userId
      return this
    }

    fun markReset(): Builder {
      status = SlotStatus.RESET
      userId = null
      return this
    }
  }

  override fun toString(): String = ""
}
