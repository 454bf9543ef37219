/*
 * Callbacks through which the meta-option picker reports whether it was dismissed, which action
 * was taken, or which store or channel was chosen for an option.
 */
package app.tvi.dialog

import app.parc.error.TviChannel
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.tvi.model.TviMetaOption

interface SelectMetaOptionListener {
    fun onDismissed()
    fun onPrimaryAction(tviMetaOption: TviMetaOption)
    fun onSecondaryAction(tviMetaOption: TviMetaOption)
    fun onChannelSelected(tviMetaOption: TviMetaOption, tviChannel: TviChannel)
    fun onStoreSelected(tviMetaOption: TviMetaOption, store: Store)
}
