/*
 * Callback that reports which setting entry the user changed.
 */
package content

import com.welvelia.android.gen8.core.model.SettingEntry

interface SettingListener {
    fun onSettingChanged(setting: SettingEntry)
}
