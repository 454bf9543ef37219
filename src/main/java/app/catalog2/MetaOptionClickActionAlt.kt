/*
 * Same binding as MetaOptionClickAction: invoking it calls the callback with the captured meta
 * option.
 */
package app.catalog2

import com.dalrera.android.tv.tvi.model.TviMetaOption

internal class MetaOptionClickActionAlt(private val callback: (TviMetaOption) -> Unit, private val option: TviMetaOption) :
    () -> Unit {
    override fun invoke() {
        this.callback(option)
    }
}
