/*
 * An open base class with two result shapes: a fixed ProtectionReason code, or a free-text reason
 * with optional info.
 */
package app.protection

open class ProtectionStatus {

    class ReasonCodeStatus(val reasonCode: ProtectionReason) : ProtectionStatus() {
        override fun toString(): String {
            return super.toString()
        }
    }

    class ReasonInfoStatus(val reason: String, val info: String? = null) : ProtectionStatus() {
        override fun toString(): String {
            return super.toString()
        }
    }
}
