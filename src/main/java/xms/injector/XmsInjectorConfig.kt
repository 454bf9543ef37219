package xms.injector

/**
 * Configuration class for the [XmsInjector] initialization.
 *
 * This configuration defines the platform selection strategy
 * and provides debug options for development environments.
 *
 * @property remoteConfigDevMode Enables development mode for remote configuration
 * @property platformPolicy Defines the platform selection strategy (GMS, HMS, or Auto)
 *
 * Usage:
 * ```
 * val injector = XmsInjector(
 *     context = context,
 *     config = XmsInjectorConfig(
 *         remoteConfigDevMode = isDebug,
 *         platformPolicy = PlatformPolicy.AUTO
 *     )
 * )
 * ```
 */
data class XmsInjectorConfig(
    val remoteConfigDevMode: Boolean = false,
    val platformPolicy: PlatformPolicy = PlatformPolicy.AUTO
) {

    /**
     * Lets callers pass only a policy, with dev mode off. Equality and copy() still cover both
     * primary properties.
     */
    constructor(platformPolicy: PlatformPolicy) : this(false,  platformPolicy)

    /**
     * AUTO is the default policy when none is given.
     */
    enum class PlatformPolicy {
        AUTO,
        FORCE_GMS,
        FORCE_HMS
    }

}
