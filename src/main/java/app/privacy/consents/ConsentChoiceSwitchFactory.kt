/*
 * Supplies a function object that builds a new ConsentChoiceSwitch for each Context it is given.
 */
package app.privacy.consents

import android.content.Context
import com.dalrera.android.services.privacy.ui.widget.ConsentChoiceSwitch

internal object ConsentChoiceSwitchFactory : (Context) -> ConsentChoiceSwitch {
    override fun invoke(context: Context): ConsentChoiceSwitch {
        return ConsentChoiceSwitch(context)
    }
}
