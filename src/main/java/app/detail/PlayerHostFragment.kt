/*
 * Hosts a playback fragment that a subclass supplies through setPlaybackFragment, and places a
 * details fragment in Ids.detailsContainer when onShowDetails is called. Setting entries reaching
 * onSettingChanged either dismiss the overlay or open one of three dialogs, and only the latest
 * dialog is kept in settingsSheet. A configuration change dismisses both sheets and removes the
 * details fragment. isAvailable removes an added details fragment before it asks the player, so
 * one call may close details instead of reporting on the player. Subclasses supply
 * createDetailsArguments, which is read again each time details are shown.
 */
package app.detail

import android.content.res.Configuration
import android.os.Bundle
import androidx.annotation.UiThread
import app.ads.viewmodel.PlaybackFragment
import app.ads.viewmodel.PlayerInfoFragment
import app.filter.ChoiceDialogFragment
import app.filter.PickerDialogFragment
import app.filter.SettingsListFragment
import app.filter.VideoQualityDialog
import app.glide.Ids
import app.sheet.FullscreenBottomSheet
import app.ui2.BaseRecordFragment
import app.ui3.AvailabilityCheck
import com.welvelia.android.gen8.core.model.SettingEntry
import content.SettingListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Base fragment hosting a playback fragment, its details fragment and its settings sheets
 */
abstract class PlayerHostFragment : BaseRecordFragment(),
    AvailabilityCheck,
    SettingListener,
    PlaybackFragment.PlaybackListener,
    PlayerInfoFragment.PlayerInfoListener {

    companion object {
        /**
         * Logger
         */
        private val LOG: Logger =
            LoggerFactory.getLogger(PlayerHostFragment::class.java)
    }

    /**
     * fragment that will play the content
     */
    private var playbackFragment: PlaybackFragment? = null

    /**
     * Manage the settings bottom sheet for interacting with the playback
     */
    private var infoSheet: SettingsListFragment? = null

    /**
     * Fragment displaying the details of the event
     */
    private var detailsFragment: PlayerInfoFragment? = null
    /**
     * Holds only the most recently opened dialog, because each new one overwrites it, so
     * onConfigurationChanged can dismiss only that latest dialog.
     */
    private var settingsSheet: FullscreenBottomSheet? = null

    protected fun getPlaybackFragment() = playbackFragment

    abstract fun createDetailsArguments(): Bundle?

    /**
     * Remove the detail fragment
     */
    private fun removeDetailsFragment() {
        // The local copy lets the mutable property be smart-cast. The field is cleared only when
        // the fragment was added, so an instance that was never added is kept and reused by
        // showDetailsFragment.
        val fragment = this.detailsFragment
        if (fragment != null) {
            if (fragment.isAdded) {
                childFragmentManager.beginTransaction().remove(fragment).commit()
                detailsFragment = null
            }
        }
    }

    /**
     * Playing while shouldHidePlayback returns true, for example when canShowDialogs is true by
     * default, gives false.
     */
    fun isPlaybackInteractive(): Boolean {
        return isPlaybackActive() && !shouldHidePlayback()
    }

    protected fun setPlaybackFragment(fragment: PlaybackFragment?) {
        this.playbackFragment = fragment
    }

    /**
     * Check if playback is active or not
     *
     * @return a boolean valued TRUE if playback is active
     */
    private fun isPlaybackActive(): Boolean {
        // With no playback fragment set, playback counts as inactive.
        return playbackFragment?.isPlaying() ?: false
    }

    fun closePlayback() {
        playbackFragment?.closePlayer()
    }

    fun showPlaybackMessage(message: String) {
        playbackFragment?.showMessage(message)
    }

    /**
     * By default this returns canShowDialogs from the base class, and subclasses may override it.
     */
    open fun shouldHidePlayback() : Boolean {
        return canShowDialogs
    }

    override fun isAvailable(): Boolean {
        // an added details fragment is removed first
        detailsFragment?.let {
            if (it.isAdded) {
                removeDetailsFragment()
                // Reports true after the removal without asking the playback fragment.
                return true
            }
        }
        // otherwise the added playback fragment decides
        playbackFragment?.let {
            if (it.isAdded) {
                return it.isPlayerAvailable()
            }
        }
        // neither fragment is added
        return false
    }

    @UiThread
    private fun showDetailsFragment() {
        if (isAdded) {
            // An existing instance is reused, but its arguments and listener are set again on
            // every call.
            if (detailsFragment == null) {
                detailsFragment = PlayerInfoFragment()
            }
            detailsFragment?.arguments = createDetailsArguments()
            detailsFragment?.apply {
                setListener(this@PlayerHostFragment)
            }
            // Replace swaps out whatever the container holds, and the field is non-null here
            // because it was assigned above.
            childFragmentManager.beginTransaction().replace(Ids.detailsContainer, detailsFragment!!).commit()
        }
    }

    override fun onDetailsClick() {
        removeDetailsFragment()
    }

    override fun onShowDetails() {
        playbackFragment?.hideControls() // hide the playback controls
        showDetailsFragment()
    }

    override fun onShowSettings() {
        if (isAdded) {
            // Each call creates a new sheet, and the previous reference is dropped without being
            // dismissed.
            infoSheet = SettingsListFragment()
            infoSheet?.show(childFragmentManager, null)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // on a configuration change the open sheets are dismissed and the details fragment is removed
        if (infoSheet?.isVisible == true) {
            infoSheet?.dismiss()
        }
        if (settingsSheet?.isVisible == true) {
            settingsSheet?.dismiss()
        }
        if (detailsFragment?.isAdded == true) {
            removeDetailsFragment()
        }
    }

    override fun onSettingChanged(settingEntry: SettingEntry) {
        // Entries with any other id are ignored.
        when(settingEntry.entryId) {
            Ids.settingDismissOverlay -> {
                if (infoSheet?.isVisible == true) {
                    infoSheet?.dismiss()
                }
                // dismiss the player overlay
                if (playbackFragment?.isVisible == true) {
                    playbackFragment?.dismissOverlay()
                }
            }
            Ids.settingVideoQuality -> {
                settingsSheet = VideoQualityDialog()
                // All three dialogs are shown under the same tag, the simple name of this class.
                settingsSheet?.show(childFragmentManager, PlayerHostFragment::class.java.simpleName)
            }
            Ids.settingChoice -> {
                settingsSheet = ChoiceDialogFragment()
                settingsSheet?.show(childFragmentManager, PlayerHostFragment::class.java.simpleName)
            }
            Ids.settingPicker -> {
                settingsSheet = PickerDialogFragment()
                settingsSheet?.show(childFragmentManager, PlayerHostFragment::class.java.simpleName)
            }
        }
    }
}
