/*
 * Adds loading, ready, ended and active state to the enabled flag, each behind an open property.
 */
package app.flags

open class BaseFlags : RootFlags() {
    private var loading = false
    private var ready = false
    private var ended = false
    private var active = false

    open var isLoading: Boolean
        get() = loading
        set(value) {
            loading = value
        }

    open var isReady: Boolean
        get() = ready
        set(value) {
            ready = value
        }

    open var isEnded: Boolean
        get() = ended
        set(value) {
            ended = value
        }


    open var isActive: Boolean
        get() = active
        set(value) {
            active = value
        }

    /**
     * Clears through the open setters after super, so overriding subclasses see each reset.
     */
    override fun reset() {
        super.reset()

        isLoading = false
        isReady = false
        isEnded = false
        isActive = false
    }
}
