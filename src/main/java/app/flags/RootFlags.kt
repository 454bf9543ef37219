/*
 * Root of the flags hierarchy, holding the enabled flag that reset clears.
 */
package app.flags

open class RootFlags {
    private var enabled = false

    open var isEnabled: Boolean
        get() = enabled
        set(value) {
            enabled = value
        }

    open fun reset() {
        isEnabled = false
    }
}
