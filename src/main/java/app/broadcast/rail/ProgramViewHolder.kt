/*
 * A RecyclerView row holder that shows a program's action, trailer, share, follow, record and
 * download controls and passes taps on to a Listener. Each bind stores the program and its
 * playable items, then subscribes to fragment-scoped view models for content details (favorite and
 * resume state), record status, per-option detail state and download progress. All of these are
 * observed on the fragment's view lifecycle. Before subscribing again, bind and
 * updateDownloadState remove the observers kept from the previous pass, so a recycled holder
 * reacts only to its current item. updateRecordButton and updateDownloadState redraw the icons
 * from the stored fields whenever an observer fires.
 */
package app.broadcast.rail

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.RecordProgramStatus
import com.dalrera.android.tv.v2.model.DataResult
import app.detail.ContentDetailViewModel
import app.download.DownloadException
import app.download.DownloadItem
import app.download.DownloadMediaProfile
import app.download.ui.DownloadStatusHelper
import app.download.ui.DownloadViewModel
import app.download.ui.bindProgress
import app.download.ui.showIndeterminate
import app.extension.buildSubtitle
import app.extension.getStatusIcon
import app.extension.increaseHitArea
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.extension.setOnSafeClick
import org.slf4j.LoggerFactory
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.content.options.Gen8ContentOptions
import app.content.options.PlaybackType
import record.Gen8RecordProgramStatus
import recordui.RecordViewModel
import app.glide.Drawables
import app.glide.Ids
import app.glide.StringResources

/**
 * The fragment supplies both the view-model owners and the lifecycle owner that every observer in
 * this holder is registered on.
 */
class ProgramViewHolder(
    view: View,
    private val fragment: Fragment
) : RecyclerView.ViewHolder(view) {

    companion object {
        private val LOG = LoggerFactory.getLogger(ProgramViewHolder::class.java)
    }

    /**
     * The holder does no work for a tap itself; it hands these callbacks the current program,
     * record status, playable items or download item.
     */
    interface Listener {
        fun onFavoriteChanged(favorite: Boolean)
        fun onActionClick(playableItems: List<PlayableItem>)
        fun onRecordClick(program: Program, recordInfo: Gen8RecordProgramStatus)
        fun onShare()
        fun onDownloadItem(item: DownloadItem)
        fun onWatchTrailer()
        fun onDownloadAll(playableItems: List<PlayableItem>)
    }

    /**
     * Scoped to the activity, so download observations are shared beyond this fragment. The two
     * below are scoped to the parent fragment, and requireParentFragment throws on first access if
     * the fragment has none.
     */
    private val downloadViewModel: DownloadViewModel by fragment.viewModels(
        ownerProducer = { fragment.requireActivity() },
        factoryProducer = { DownloadViewModel.FACTORY }
    )

    private val recordViewModel: ContentDetailViewModel by fragment.viewModels(
        ownerProducer = { fragment.requireParentFragment() },
        factoryProducer = { ContentDetailViewModel.viewModelFactory }
    )

    private val favoriteViewModel: RecordViewModel by fragment.viewModels(
        ownerProducer = { fragment.requireParentFragment() },
        factoryProducer = { RecordViewModel.factory }
    )

    private val followImageView: ImageView = itemView.findViewById(Ids.follow)
    private val recordImageView: ImageView = itemView.findViewById(Ids.record)
    private val recordProgressBar: ProgressBar = itemView.findViewById(Ids.recordProgress)
    private val downloadImageView: ImageView = itemView.findViewById(Ids.download)
    private val downloadProgressBar: ProgressBar = itemView.findViewById(Ids.downloadProgress)
    private val shareImageView: ImageView = itemView.findViewById(Ids.share)
    private val actionButton: Button = itemView.findViewById(Ids.action)
    private val actionInfo: TextView = itemView.findViewById(Ids.actionInfo)
    private val watchTrailerButton: Button = itemView.findViewById(Ids.watchTrailer)
    /** The action button's label in the layout, shown again when a bind sets no other. */
    private val actionLabel: CharSequence = actionButton.text

    /**
     * Replaced on each bind. An empty list hides the action button and, through hasDownloads, the
     * download controls.
     */
    private var playableItems: List<PlayableItem> = mutableListOf()
    /**
     * The detail state last passed to updateDownloadState. The observer in bind compares new
     * states against it, so a repeated state does not register the download observers again.
     */
    private var recordState: ContentDetailViewModel.DetailState = ContentDetailViewModel.DetailState.NONE
    private var recordInfo: Gen8RecordProgramStatus? = null
    private var favorite: Boolean = false
    /**
     * Each list holds the LiveData observed during the last bind or update, so all of them can be
     * removed before new ones are added.
     */
    private val downloadObservers: MutableList<LiveData<DataResult<DownloadItem, DownloadException>>> =
        mutableListOf()
    private var recordObservers: MutableList<LiveData<ContentDetailViewModel.DetailState>> =
        mutableListOf()
    /**
     * Kept as a field because contentDetailsResultLive is shared with the fragment: only this
     * exact observer may be removed on rebind, not every observer of that LiveData.
     */
    private var detailsObserver: Observer<Outcome<ContentDetails, ApiResult<AppError>>>? = null
    private val detailObservers: MutableList<LiveData<*>> = mutableListOf()
    private var recordStatusLive: LiveData<Gen8RecordProgramStatus>? = null
    /**
     * Set from the latest download result that carries data. While it is null, a download tap asks
     * for every playable item instead of one.
     */
    private var downloadItem: DownloadItem? = null
    private var listener: Listener? = null
    private var program: Program? = null

    init {
        followImageView.increaseHitArea(10f)
        // The icon is toggled first because setFavoriteIcon also writes favorite, so the listener
        // receives the new value. For example, false becomes true, and true is reported.
        followImageView.setOnSafeClick {
            setFavoriteIcon(!favorite)
            listener?.onFavoriteChanged(favorite)
        }

        recordImageView.increaseHitArea(10f)
        // A tap is ignored until both the program and its record status have arrived. Until then
        // updateRecordButton keeps this view hidden anyway.
        recordImageView.setOnSafeClick {
            val programValue = program
            val recordInfoValue = recordInfo
            if (programValue != null && recordInfoValue != null) {
                listener?.onRecordClick(programValue, recordInfoValue)
            }
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun bind(
        contentOptions: Gen8ContentOptions?,
        program: Program?,
        trailers: List<Gen8Stream>
    ) {
        this.program = program

        // Observers are bound to the fragment's view lifecycle, so they are dropped when its view
        // is destroyed. bind must run while that view exists.
        // The details are shared with the fragment, so only this holder's observer of the previous
        // bind is removed, and each emission drops the favorite and watch observers of the last.
        detailsObserver?.let { recordViewModel.contentDetailsResultLive.removeObserver(it) }
        detailsObserver = Observer<Outcome<ContentDetails, ApiResult<AppError>>> {
            detailObservers.forEach { live -> live.removeObservers(fragment.viewLifecycleOwner) }
            detailObservers.clear()
            if (it is Outcome.Success) {
                val details = it.value
                recordViewModel.getFavoriteState(details.id, details.groupId, details.group)
                    .also { live -> detailObservers.add(live) }
                    .observe(fragment.viewLifecycleOwner){
                        favorite = it
                        setFavoriteIcon(favorite)
                    }
                // The label changes to resume only when the watching offset is above zero.
                // Otherwise it keeps whatever label the action code below set during the bind.
                recordViewModel.getContentPlurimedia(details.id, details.id).also { live -> detailObservers.add(live) }.observe(fragment.viewLifecycleOwner) { watching ->
                    if(watching != null && watching.watchingOffset > 0) {
                        actionButton.text = itemView.context.getString(StringResources.resume)
                    }
                }
            }
        }.also { recordViewModel.contentDetailsResultLive.observe(fragment.viewLifecycleOwner, it) }
        // Record status is looked up by channel, start and end time, and display id. The previous
        // program's status is dropped first, so a null program requests nothing and shows no
        // record button.
        recordStatusLive?.removeObservers(fragment.viewLifecycleOwner)
        recordInfo = null
        updateRecordButton()
        if (program != null) {
            favoriteViewModel.getProgramRecordStatus(
                program.channelEpgId,
                program.startDateMs,
                program.endDateMs,
                program.displayId
            ).also { recordStatusLive = it }.observe(fragment.viewLifecycleOwner) { info ->
                recordInfo = info
                updateRecordButton()
            }
        }


        // Null content options count as no items. downloadItem is cleared so a tap before the
        // first download result cannot send the previous row's item.
        playableItems = contentOptions?.playableItems ?: emptyList()
        downloadItem = null
        if (playableItems.isNotEmpty()) {
            actionButton.makeVisible()
            // Back to the layout's label and no subtitle, so a recycled holder keeps none of the
            // previous item's.
            actionButton.text = actionLabel
            actionInfo.text = null

            // With exactly one item, the label can switch to replay and a subtitle can be shown.
            // With several items, the label and the empty subtitle set just above stay as they
            // are.
            if (playableItems.size == 1) {
                if (playableItems.first().playableContext == PlaybackType.REPLAY) {
                    actionButton.text = itemView.context.getString(StringResources.watchReplay)
                }
                val subtitle = playableItems.first().buildSubtitle(itemView.context)
                if (subtitle != null) {
                    actionInfo.text = subtitle
                    actionInfo.makeVisible()
                }
            }
            actionButton.setOnClickListener {
                listener?.onActionClick(playableItems)
            }
        } else {
            actionButton.makeGone()
            actionInfo.makeGone()
        }

        if (trailers.isNotEmpty()) {
            watchTrailerButton.setOnClickListener {
                listener?.onWatchTrailer()
            }
            watchTrailerButton.makeVisible()

        } else {
            watchTrailerButton.makeGone()
        }

        // The share control is shown for every bind, whether or not there are playable items.
        shareImageView.increaseHitArea(10f)
        shareImageView.setOnSafeClick {
            listener?.onShare()
        }
        shareImageView.makeVisible()

        // Called with the default NONE state so the download icon is redrawn before any detail
        // state arrives.
        updateDownloadState()
        recordObservers.forEach { it.removeObservers(fragment.viewLifecycleOwner) }
        recordObservers.clear()

        if(hasDownloads()) {
            downloadImageView.increaseHitArea(10f)
            val optionNames = DownloadStatusHelper.extractOptionNames(playableItems)
            for (option in optionNames) {
                val observer = recordViewModel.getContentDetailState(option)
                recordObservers.add(observer)
                observer.observe(fragment.viewLifecycleOwner) {
                    // An emission only triggers a redraw when the state differs from the stored
                    // one. For example, NONE followed by NONE does nothing, while NONE followed by
                    // IN_PROGRESS redraws.
                    if(recordState != it) updateDownloadState(it)
                }
            }
            downloadImageView.setOnClickListener {
                onDownloadAction()
            }
        } else {
            downloadImageView.makeGone()
            downloadProgressBar.makeGone()
        }
    }

    /**
     * True when the download view model keeps at least one of the current playable items after
     * filtering.
     */
    private fun hasDownloads(): Boolean {
        return downloadViewModel.filterDownloadable(playableItems).isNotEmpty()
    }

    /**
     * If a download item is known, only that item is sent. Otherwise every playable item is sent.
     * With no listener, neither callback is made.
     */
    private fun onDownloadAction() {
        val downloadItem = this.downloadItem
        if (downloadItem != null && listener != null) {
            listener?.onDownloadItem(downloadItem)
        } else {
            listener?.onDownloadAll(playableItems)
        }
    }

    /**
     * Writes the field as well as the icon, so the click handler in init toggles from the value
     * that is actually shown.
     */
    private fun setFavoriteIcon(isFavorite: Boolean) {
        favorite = isFavorite
        followImageView.setImageResource(if (isFavorite) Drawables.followActive else Drawables.followInactive)
        followImageView.makeVisible()
    }

    /**
     * Starts by dropping the previous download observers. A DELETED state clears the stored item.
     * While IN_PROGRESS, the icon gives way to an indeterminate bar and no download is observed.
     * In any other state, one download is observed per option name. Each result with data
     * overwrites downloadItem, so when there are several options the latest emission wins.
     */
    private fun updateDownloadState(state: ContentDetailViewModel.DetailState = ContentDetailViewModel.DetailState.NONE) {
        downloadObservers.forEach {
            it.removeObservers(fragment.viewLifecycleOwner)
        }
        downloadObservers.clear()
        this.recordState = state
        if(this.recordState == ContentDetailViewModel.DetailState.DELETED) {
            downloadItem = null
        }
        if(hasDownloads()) {
            if (state == ContentDetailViewModel.DetailState.IN_PROGRESS) {
                downloadImageView.makeInvisible()
                downloadProgressBar.showIndeterminate()
            } else {
                downloadImageView.makeVisible()
                downloadProgressBar.makeInvisible()
                downloadImageView.setImageResource(Drawables.download)
                val optionNames = DownloadStatusHelper.extractOptionNames(playableItems)
                for (option in optionNames) {
                    val observer = downloadViewModel.observeDownload(
                        DownloadMediaProfile.alternateProfile,
                        option
                    )
                    downloadObservers.add(observer)
                    observer.observe(fragment.viewLifecycleOwner) { result ->
                        val data = result?.data
                        if (data != null) {
                            downloadItem = data
                            if (recordState != ContentDetailViewModel.DetailState.IN_PROGRESS) {
                                downloadImageView.makeVisible()
                                downloadImageView.setImageResource(
                                    DownloadStatusHelper.getStatusLabelRes(
                                        data.downloadStatus
                                    )
                                )
                                downloadProgressBar.bindProgress(
                                    data.downloadStatus,
                                    data.percentDownloaded
                                )
                            }
                        } else {
                            // A result without data clears the item and shows the plain download
                            // icon, so the next tap falls back to onDownloadAll.
                            downloadItem = null
                            downloadImageView.setImageResource(Drawables.download)
                            downloadProgressBar.makeInvisible()
                        }
                    }
                }
            }
        } else {
            downloadImageView.makeGone()
            downloadProgressBar.makeInvisible()
        }
    }


    /**
     * With no record status, both views are hidden. If the feature is unavailable or the status
     * has no program status, the plain record icon is shown. A pending action shows the spinner in
     * place of the icon. Any other status shows its own icon.
     */
    private fun updateRecordButton() {
        val info = recordInfo
        if (info != null) {
            val rps = info.recordProgramStatus
            if (info.featureAvailable && rps != null) {
                if (rps.status == RecordProgramStatus.Status.RECORD_ACTION_PENDING) {
                    recordProgressBar.makeVisible()
                    recordImageView.makeInvisible()
                } else {
                    recordProgressBar.makeGone()
                    recordImageView.makeVisible()
                    recordImageView.setImageResource(rps.getStatusIcon())
                }
            } else {
                recordProgressBar.makeGone()
                recordImageView.makeVisible()
                recordImageView.setImageResource(Drawables.record)
            }
        } else {
            recordImageView.makeGone()
            recordProgressBar.makeGone()
        }
    }
}
