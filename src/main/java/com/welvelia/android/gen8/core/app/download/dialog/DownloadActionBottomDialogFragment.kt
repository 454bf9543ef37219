/*
 * A bottom sheet that lists the actions allowed for one download's state. createFragment packs a
 * parcelable DownloadActionDialogDto and two flags into the arguments bundle. onViewCreated
 * unpacks them under the same keys, builds the action list with createActions and adds one button
 * per action. Choosing a button sends that DownloadAction to the listener and closes the sheet.
 */
package com.welvelia.android.gen8.core.app.download.dialog

import app.deeplink2.DownloadAction
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import app.download.DownloadStatus
import app.download.ui.DownloadStatusHelper
import player.events.MediaPlayerListener
import app.account.extensions.getParcelableCompat
import app.glide.StringResources
import sheet.OptionsSheet

/**
 * Allows to display possible used actions on a given download state.
 */
class DownloadActionBottomDialogFragment(
    downloadActionBottomDialogListener: MediaPlayerListener? = null
) : OptionsSheet(
    downloadActionBottomDialogListener
) {

    /**
     * Parcelable carrier for the status and the progress percentage; equals and hashCode both use
     * the two fields, so equal instances hash alike.
     */
    @StabilityInferred(parameters = 0)
    class DownloadActionDialogDto(
        val downloadStatus: DownloadStatus,
        val percentDownloaded: Float
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DownloadActionDialogDto) return false

            if (downloadStatus != other.downloadStatus) return false
            if (percentDownloaded.compareTo(other.percentDownloaded) != 0) return false

            return true
        }

        override fun hashCode(): Int {
            val result = downloadStatus.hashCode()
            return 31 * result + percentDownloaded.hashCode()
        }

        override fun toString(): String {
            return "DownloadActionDialogDto(downloadStatus=$downloadStatus, percentDownloaded=$percentDownloaded)"
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writes the status by enum name and then the float; createFromParcel must read them
            // in the same order.
            out.writeString(downloadStatus.name)
            out.writeFloat(percentDownloaded)
        }

        class Creator : Parcelable.Creator<DownloadActionDialogDto> {
            override fun createFromParcel(`in`: Parcel): DownloadActionDialogDto {
                // readString()!! throws if the name is null, and valueOf throws
                // IllegalArgumentException for an unknown name.
                return DownloadActionDialogDto(
                    DownloadStatus.valueOf(`in`.readString()!!),
                    `in`.readFloat()
                )
            }

            override fun newArray(size: Int): Array<DownloadActionDialogDto?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * JvmField makes CREATOR a static field, which Android's Parcelable lookup requires.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<DownloadActionDialogDto> = Creator()
        }
    }

    /**
     * Because it is lateinit, reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dto: DownloadActionDialogDto
    private var watchEnabled: Boolean = false
    private var goToAllDownloadEnabled: Boolean = false
    private var listener: MediaPlayerListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keys must match those used in createFragment; the !! throws if the arguments or the dto
        // are missing.
        dto = arguments?.let { it.getParcelableCompat("kbp_dwd", DownloadActionDialogDto::class.java) }!!
        // Missing flags fall back to false, which hides the play and go-to-downloads actions.
        watchEnabled = arguments?.getBoolean("kbb_sw", false) ?: false
        goToAllDownloadEnabled = arguments?.getBoolean("kbb_sadf", false) ?: false

        setTitle(getString(StringResources.selectorTitleGeneric))

        val downloadActions = createActions(dto.downloadStatus, dto.percentDownloaded, goToAllDownloadEnabled, watchEnabled)
        for (downloadAction in downloadActions) {
            addButton(
                downloadAction.iconResId,
                getString(downloadAction.labelResId),
                { onActionSelected(downloadAction, it) },
                downloadAction.iconPaddingResId
            )
        }
    }

    /**
     * With a null listener the sheet still dismisses, but the action is not reported.
     */
    private fun onActionSelected(downloadAction: DownloadAction, view: View) {
        listener?.onPlaybackEvent(downloadAction)
        dismiss()
    }

    /**
     * Runs after the listener property's null initializer because it is declared later; placed
     * earlier, that null would overwrite the constructor argument.
     */
    init {
        this.listener = downloadActionBottomDialogListener
    }

    companion object {

        private val LOGGER = org.slf4j.LoggerFactory.getLogger(DownloadActionBottomDialogFragment::class.java)

        fun createFragment(
            dto: DownloadActionDialogDto,
            listener: MediaPlayerListener,
            watchEnabled: Boolean,
            goToAllDownloadEnabled: Boolean
        ): DownloadActionBottomDialogFragment {
            // The listener goes to the constructor rather than the bundle; the dto and flags
            // travel in the arguments.
            val fragment = DownloadActionBottomDialogFragment(listener)
            fragment.arguments = Bundle()
            fragment.arguments?.putParcelable("kbp_dwd", dto)
            fragment.arguments?.putBoolean("kbb_sw", watchEnabled)
            fragment.arguments?.putBoolean("kbb_sadf", goToAllDownloadEnabled)
            return fragment
        }

        /**
         * DELETE is always added, and PAUSE or RESUME depends on the status. For example, STOPPED
         * with both flags false yields [RESUME, DELETE]. DOWNLOADING with both flags true yields
         * [PLAY, PAUSE, DELETE, GOTO_DOWNLOADS_FRAGMENT] when isProgressVisible is true, and the
         * same list without PLAY otherwise.
         */
        private fun createActions(downloadStatus: DownloadStatus, percentDownloaded: Float, addGoToDownloadsFragmentAction: Boolean, watchButtonEnabled: Boolean): List<DownloadAction> {
            val actions: ArrayList<DownloadAction> = ArrayList()
            if (watchButtonEnabled && DownloadStatusHelper.isProgressVisible(downloadStatus, percentDownloaded)) {
                actions.add(DownloadAction.PLAY)
            }
            // Statuses other than these four add neither PAUSE nor RESUME.
            when (downloadStatus) {
                DownloadStatus.IDLE, DownloadStatus.DOWNLOADING -> actions.add(DownloadAction.PAUSE)
                DownloadStatus.STOPPED, DownloadStatus.FAILED -> actions.add(DownloadAction.RESUME)
                else -> {}
            }
            actions.add(DownloadAction.DELETE)
            if (addGoToDownloadsFragmentAction) {
                actions.add(DownloadAction.GOTO_DOWNLOADS_FRAGMENT)
            }
            return actions
        }
    }
}
