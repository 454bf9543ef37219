package image

import app.layout.Size2

/**
 * SizePolicy that yields a constant result for both allow Hardware or not (see [hardwareAllowed])
 */
internal class ConstantHardwarePolicy(
        private val hardwareAllowed: Boolean
) : SizePolicy() {

    /**
     * The size is ignored, so every request gets the same answer as the global check.
     */
    override fun allowHardware(size: Size2): Boolean {
        return hardwareAllowed
    }

    override fun isHardwareAllowedGlobally(): Boolean {
        return hardwareAllowed
    }
}
