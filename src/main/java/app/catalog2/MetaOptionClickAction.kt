/*
 * Click action that binds one meta option to a callback and passes that option when invoked.
 */
package app.catalog2

import com.dalrera.android.tv.tvi.model.TviMetaOption

internal class MetaOptionClickAction(private val callback: (TviMetaOption) -> Unit, private val option: TviMetaOption) :
    () -> Unit {
    override fun invoke() {
        callback(option)
    }
}
