package app.model

/**
 * Status of a slot.
 */
enum class SlotStatus {
  /** Slot is free. */
  FREE,
  /** Slot has been reserved for a given group. */
  RESERVED,
  /** Slot is locked. */
  LOCKED,
  /** Slot is done. */
  DONE,
  /** Slot has been reset. */
  RESET
}
