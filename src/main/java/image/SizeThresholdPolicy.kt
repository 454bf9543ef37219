package image

import app.layout.Dimension
import app.layout.Size2

/**
 *  Alternative implementation of [SizePolicy]
 *
 *  It uses hardcoded size values to decide if hardware is allowed or not:
 *  Hardware Bitmap are allowed only for size > 100px on both width and height
 */
internal class SizeThresholdPolicy(
    logger: NpsLocals
) : SizePolicy() {
    companion object {
        private const val THRESHOLD = 100
    }

    override fun allowHardware(size: Size2): Boolean {
        // Dimensions that are not in pixels count as unbounded, so only explicit pixel sizes can
        // be refused. For example, 100x500 is refused and 101x101 is allowed.
        val width = (size.width as? Dimension.Pixel)?.pixels ?: Int.MAX_VALUE
        val height = (size.height as? Dimension.Pixel)?.pixels ?: Int.MAX_VALUE

        return width > THRESHOLD && height > THRESHOLD
    }

    override fun isHardwareAllowedGlobally(): Boolean {
        return ConfigurationHolder.instance.isHardwareAllowed(null)
    }
}
