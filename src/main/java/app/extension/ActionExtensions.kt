/*
 * Reports whether a nullable Action counts as radio: the two radio display actions and the
 * downloads display do, while null and all others do not.
 */
package app.extension

import com.dalrera.android.tv.gen8.model.Action
import com.welvelia.android.gen8.core.model.ActionDisplayFipRadio
import com.welvelia.android.gen8.core.model.ActionDisplayRadioMosaic

val Action?.isRadioAction: Boolean
    get() = when (this) {
        is ActionDisplayFipRadio,
        is Action.DisplayDownloads,
        is ActionDisplayRadioMosaic -> true

        else -> false
    }
