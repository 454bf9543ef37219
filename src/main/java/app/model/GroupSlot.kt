package app.model

import androidx.annotation.RestrictTo

/** Internal class to keep a state of a slot within a group. */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GroupSlot() {

  /** Current status of the slot. */
  var status = SlotStatus.FREE
    private set

  /** Identifier of the owner of the slot (if any). */
  private var groupId: Int? = null

  /** Mark a slot as done for a given [groupId]. */
  fun markDone(groupId: Int): Boolean {
    // Succeeds only when the same group holds the slot as LOCKED or DONE; repeating on DONE
    // returns true.
    if (status != SlotStatus.LOCKED || this.groupId != groupId) {
      if (status != SlotStatus.DONE || this.groupId != groupId) {
        return false
      }
    }
    status = SlotStatus.DONE
    this.groupId = groupId
    return true
  }

  /** Lock a slot for a given [groupId]. */
  fun lock(groupId: Int): Boolean {
    // Allowed from FREE, from DONE whatever the owner, or from RESERVED or LOCKED by the same
    // group; DONE hands the slot to the caller.
    if (status != SlotStatus.FREE && (
            (status != SlotStatus.RESERVED || this.groupId != groupId) &&
            (status != SlotStatus.LOCKED || this.groupId != groupId) && status != SlotStatus.DONE
        )
    ) {
      return false
    }
    status = SlotStatus.LOCKED
    this.groupId = groupId
    return true
  }

  /** Reserve a slot for a given [groupId]. */
  fun reserve(groupId: Int): Boolean {
    // Allowed from FREE, from DONE whatever the owner, or from the caller's own RESERVED; LOCKED
    // always fails.
    if (status != SlotStatus.FREE && ((status != SlotStatus.RESERVED || this.groupId != groupId) && status != SlotStatus.DONE)) {
      return false
    }
    status = SlotStatus.RESERVED
    this.groupId = groupId
    return true
  }

  /** Release a slot for a given [groupId]. */
  fun release(groupId: Int): Boolean {
    // Allowed from FREE or from the caller's own RESERVED. groupId is set to the caller even
    // though the slot becomes FREE.
    if (status != SlotStatus.FREE && (status != SlotStatus.RESERVED || this.groupId != groupId)) {
      return false
    }
    status = SlotStatus.FREE
    this.groupId = groupId
    return true
  }

  /** Lock a slot for a given [groupId]. */
  fun tryLock(groupId: Int): Boolean {
    // Unlike lock, a DONE slot is rejected.
    if (status != SlotStatus.FREE && (
            (status != SlotStatus.RESERVED || this.groupId != groupId) && (status != SlotStatus.LOCKED || this.groupId != groupId)
        )
    ) {
      return false
    }
    status = SlotStatus.LOCKED
    this.groupId = groupId
    return true
  }

  /**
   * Try to reserve a slot for a given [groupId], possible only if the slot is free or already
   * reserved by the same group.
   */
  fun tryReserve(groupId: Int): Boolean {
    // DONE and LOCKED are rejected whatever the owner.
    if (status != SlotStatus.FREE && (status != SlotStatus.RESERVED || this.groupId != groupId)) {
      return false
    }
    status = SlotStatus.RESERVED
    this.groupId = groupId
    return true
  }

  override fun toString(): String = ""
}
