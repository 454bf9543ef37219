package app.content.select

import app.content.options.Gen8ContentOptions

/**
 * Callback for a chosen offer id on the given content options.
 */
interface QualityListener {
    fun onEvent(contentOptions: Gen8ContentOptions, offerId: String)
    fun onCancel2()
}
