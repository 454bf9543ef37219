package app.content.select

import app.content.options.Gen8ContentOptions

/**
 * Callback for a chosen quality string on the given content options.
 */
interface QualityListener {
    fun onEvent(contentOptions: Gen8ContentOptions, selectedQuality: String)
    fun onCancel2()
}
