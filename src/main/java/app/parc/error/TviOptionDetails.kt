/*
 * Bundles one metaOption with the channels and siCodes that go with it into one immutable value.
 */
package app.parc.error

import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviSiCodeContent

data class TviOptionDetails(
    val metaOption: TviMetaOption,
    val channels: List<TviChannel>,
    val siCodes: List<TviSiCodeContent>
)
