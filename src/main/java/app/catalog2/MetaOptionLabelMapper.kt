/*
 * Function object that returns the id of whichever meta option it is given.
 */
package app.catalog2

import com.dalrera.android.tv.tvi.model.TviMetaOption

internal object MetaOptionLabelMapper : (TviMetaOption) -> Any?{
    override fun invoke(metaOption: TviMetaOption): Any? {
        return metaOption.id
    }
}
