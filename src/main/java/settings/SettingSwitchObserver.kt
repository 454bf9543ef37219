/*
 * Mirrors a boolean setting onto a switch: each non-null value it observes sets the switch's
 * checked state, and a null leaves the switch as it is.
 */
package settings

import androidx.annotation.IdRes
import androidx.lifecycle.Observer
import com.google.android.material.materialswitch.MaterialSwitch
import java.lang.ref.SoftReference
import org.slf4j.LoggerFactory

class SettingSwitchObserver(@IdRes private val entryId: Int, materialSwitch: MaterialSwitch) : Observer<Boolean?> {
    /**
     * The switch is held through a soft reference, so this observer does not keep it alive; once
     * it is collected, later updates are dropped.
     */
    private val materialSwitchRef = SoftReference(materialSwitch)

    override fun onChanged(enable: Boolean?) {
        materialSwitchRef.get()?.let { materialSwitch ->
            enable?.let {
                materialSwitch.isChecked = it
            }
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(SettingSwitchObserver::class.java)
    }
}
