/*
 * Binds one episode row of a RecyclerView: title, duration, thumbnail, parental rating, synopsis,
 * availability and broadcast labels, "new" flag, action icon, watch progress and download icon.
 * bind() stores the episode, its content options and series info, fills the views, sets click
 * listeners, then runs updateDownloadState() and bindStatus() and finally observes watch progress.
 * Fields such as contentOptions, actionType, downloadedItem and downloadState are written by bind
 * and the LiveData observers, and read by the click handlers. Every observer is tied to the
 * fragment's view lifecycle and kept in lists, so a rebind or unbind() can detach it; bind() must
 * run before unbind() because the latter reads the episode.
 */
package app.episode.ui

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.detail.ContentDetailViewModel
import app.download.DownloadException
import app.download.DownloadItem
import app.download.DownloadMediaProfile
import app.download.ui.DownloadStatusHelper
import app.download.ui.DownloadViewModel
import app.download.ui.bindProgress
import app.download.ui.showIndeterminate
import app.extension.addStrikeThrough
import app.extension.fromHtmlOrEmpty
import app.extension.getBroadcastTimeLabel
import app.extension.getImageUrl
import app.extension.getOptionsSummary
import app.extension.getRatingIconRes
import app.extension.increaseHitArea
import app.extension.isRecent
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.extension.setJustified
import app.glide.Drawables
import app.glide.GlideWith
import app.glide.Ids
import app.glide.NotificationIconRes
import app.content.options.Gen8ContentOptions
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.model2.ContinueWatching
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.v2.model.DataResult
import com.bumptech.glide.RequestManager
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import org.slf4j.LoggerFactory

/**
 * View holder managing Gen8 serie Episode
 *
 * @param itemView the root view of the cell
 * @param isMovie [Boolean] true to display the thumbnail in 2:3 format instead of 16:9
 * @param fragment [Fragment] in which this ViewHolder is attached to
 * @param episodeItemListener [EpisodeItemListener]
 * @param displayDownloadIcon true if download icon should be displayed
 */
class SerieEpisodeViewHolder(
    itemView: View,
    private val isMovie: Boolean,
    private val fragment: Fragment,
    private val episodeItemListener: EpisodeItemListener,
    private val displayDownloadIcon: Boolean
) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * Logger
         */
        private val LOGGER = LoggerFactory.getLogger(SerieEpisodeViewHolder::class.java)
    }

    private val itemLayout: ConstraintLayout = itemView.findViewById(Ids.serieEpisodeItemLayout)

    private val progressBar: ProgressBar = itemView.findViewById(Ids.serieEpisodeItemProgressBar)

    private val synopsisView: TextView = itemView.findViewById(Ids.serieEpisodeItemSynopsis)

    private val titleView: TextView = itemView.findViewById(Ids.serieEpisodeItemTitle)

    private val durationView: TextView = itemView.findViewById(Ids.serieEpisodeItemDuration)

    private val thumbnail: ImageView = itemView.findViewById(Ids.serieEpisodeItemThumbnail)

    private val parentalRatingView: ImageView = itemView.findViewById(Ids.serieEpisodeItemParentalRating)

    private val availabilityView: TextView = itemView.findViewById(Ids.serieEpisodeItemAvailability)

    private val diffusionView: TextView = itemView.findViewById(Ids.serieEpisodeItemDiffusion)

    private val newFlagView: View = itemView.findViewById(Ids.serieEpisodeItemNewFlag)

    private val actionIcon: ImageView = itemView.findViewById(Ids.serieEpisodeItemActionIcon)

    /**
     * These three views are nullable and only used through safe calls, so a layout without them
     * still binds; the download and action parts are then skipped.
     */
    private val downloadIcon: ImageView? = itemView.findViewById(Ids.serieEpisodeItemDownloadIcon)

    private val downloadProgress: ProgressBar? = itemView.findViewById(Ids.serieEpisodeItemDownloadProgress)

    private val actionView: TextView? = itemView.findViewById(Ids.serieEpisodeItemActionButton)

    /**
     * Scoped to the activity, so every holder and fragment in that activity shares one instance;
     * the delegate resolves on first access and requireActivity() throws if the fragment is not
     * attached by then.
     */
    private val downloadViewModel: DownloadViewModel by fragment.viewModels(
        ownerProducer = { fragment.requireActivity() },
        factoryProducer = { DownloadViewModel.FACTORY }
    )

    /**
     * Scoped to the parent fragment; requireParentFragment() throws on first access if the hosting
     * fragment has no parent.
     */
    private val episodeViewModel: ContentDetailViewModel by fragment.viewModels(
        ownerProducer = { fragment.requireParentFragment() },
        factoryProducer = { ContentDetailViewModel.getFactory() }
    )

    private val glideRequests: RequestManager = GlideWith.withContext(itemView.context)

    /**
     * Set only by bind(); unbind() reads episode.id, so calling it on a holder never bound throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var episode: ContentDetails
    private var serieInfo: Gen8SerieInfo? = null
    private var contentOptions: Gen8ContentOptions? = null
    /**
     * Last non-null download result seen by a download observer; playEpisode() plays it instead of
     * streaming when set.
     */
    private var downloadedItem: DownloadItem? = null
    /**
     * Replaced on each bind(); the old instance is detached first so a recycled row stops
     * following the previous episode's progress.
     */
    private var progressLiveData: LiveData<ContinueWatching?>? = null
    /**
     * Chosen by bindStatus(); the thumbnail click handler reads it at click time, so it always
     * reflects the latest status binding.
     */
    private var actionType: ButtonType = ButtonType.NONE
    /**
     * Last state passed to updateDownloadState(); download observers check it so they do not
     * overwrite the spinner while a download is IN_PROGRESS.
     */
    private var downloadState = ContentDetailViewModel.DetailState.NONE

    /**
     * LiveData this holder observes on the fragment's view lifecycle, kept so the next bind or
     * unbind() can detach them and observers do not pile up on a reused holder.
     */
    private val downloadObservables: MutableList<LiveData<DataResult<DownloadItem, DownloadException>>> = ArrayList()
    private var statusObservables: MutableList<LiveData<ContentDetailViewModel.DetailState>> = ArrayList()

    /**
     * Multiplies the duration by 1000 so the bar's max shares the unit of watchingOffset: a
     * duration of 1800 gives a max of 1800000, and an offset of 900000 fills half the bar. With no
     * progress entry or no duration, the bar is reset to 0 and hidden.
     */
    private val progressObserver = Observer<ContinueWatching?> { continueWatching ->
        if (continueWatching != null && episode.duration != null) {
            progressBar.max = episode.duration!! * 1000
            progressBar.progress = continueWatching.watchingOffset.toInt()
            progressBar.makeVisible()
        } else {
            progressBar.progress = 0
            progressBar.makeGone()
        }
    }

    init {
        // Runs once per holder rather than per bind, since the same synopsis view is reused for
        // every episode.
        synopsisView.setJustified()
    }

    /**
     * Null options give NONE. Options with no playable item give EURO when any option is
     * available, otherwise INFO. Any playable item gives PLAY.
     */
    private fun resolveActionType(gen8ContentOptions: Gen8ContentOptions?): ButtonType {
        gen8ContentOptions ?: return ButtonType.NONE
        if (gen8ContentOptions.playableItems.isEmpty()) {
            return if (gen8ContentOptions.options.any { it.isAvailable }) ButtonType.EURO else ButtonType.INFO
        } else {
            return ButtonType.PLAY
        }
    }

    @SuppressLint("DefaultLocale")
    private fun formatDuration(time: Int): String {
        val h = time / 60 / 60
        val min = time % 3600 / 60
        return if (h > 0) {
            String.format("%2dh %2dmin", h, min).trim()
        } else {
            String.format("%2dmin", min).trim()
        }
    }

    /**
     * True only when the download view model reports online and at least one playable item's offer
     * is marked downloadable; a null option, offer or options object counts as false.
     */
    private fun hasDownloadOffer(): Boolean {
        return downloadViewModel.isOnline &&
                contentOptions?.playableItems?.any { it.option?.playableOffer?.downloadable == true } == true
    }

    /**
     * Detaches the previous download observers first, so repeated calls from status observers
     * never stack. bind() calls it with NONE; bindStatus() calls it again with each real state.
     */
    private fun updateDownloadState(state: ContentDetailViewModel.DetailState = ContentDetailViewModel.DetailState.NONE) {
        downloadObservables.forEach {
            it.removeObservers(fragment.viewLifecycleOwner)
        }
        downloadObservables.clear()
        if (!displayDownloadIcon || !hasDownloadOffer()) {
            downloadIcon?.makeGone()
            downloadProgress?.makeGone()
        } else {
            // The hit area is enlarged only on the branch where the icon can be shown.
            downloadIcon?.increaseHitArea(10f)
            downloadState = state
            // A deleted download must not be played, so playEpisode() falls back to streaming.
            if (state == ContentDetailViewModel.DetailState.DELETED) {
                downloadedItem = null
            }
            // While a download runs, the icon is hidden behind an indeterminate spinner and no
            // download observers are registered.
            if (state == ContentDetailViewModel.DetailState.IN_PROGRESS) {
                downloadIcon?.makeInvisible()
                downloadProgress?.showIndeterminate()
            } else {
                downloadIcon?.makeVisible()
                downloadProgress?.makeInvisible()
                downloadIcon?.setImageResource(Drawables.icDownload)
                // One observer per option name; each emission overwrites downloadedItem, so with
                // several options the last emitted result wins.
                DownloadStatusHelper.extractOptionNames(contentOptions?.playableItems).forEach { resource ->
                    downloadViewModel.observeDownload(DownloadMediaProfile.alternateProfile, resource).also {
                        downloadObservables.add(it)
                    }.observe(
                        fragment.viewLifecycleOwner,
                        { result ->
                            downloadIcon?.makeVisible()
                            val item = result.data
                            // Null data means nothing is downloaded for this resource, so the
                            // plain download icon is restored.
                            if (item == null) {
                                downloadedItem = null
                                downloadIcon?.setImageResource(Drawables.icDownload)
                                downloadProgress?.makeInvisible()
                            } else {
                                downloadedItem = item
                                // Reads the field rather than the state parameter, so a later
                                // IN_PROGRESS state still blocks this update.
                                if (downloadState != ContentDetailViewModel.DetailState.IN_PROGRESS) {
                                    downloadIcon?.makeVisible()
                                    downloadIcon?.setImageResource(
                                        DownloadStatusHelper.getStatusLabelRes(item.downloadStatus)
                                    )
                                    downloadProgress?.bindProgress(item.downloadStatus, item.percentDownloaded)
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Hides the progress bar on every status binding; bind() attaches the progress observer
     * afterwards, so the bar reappears when progress exists. Resource 0 clears the icon for NONE.
     */
    private fun updateActionIcon() {
        progressBar.makeGone()
        when (actionType) {
            ButtonType.PLAY -> actionIcon.setImageResource(Drawables.icPlay)
            ButtonType.INFO -> actionIcon.setImageResource(Drawables.icInfo)
            ButtonType.EURO -> actionIcon.setImageResource(Drawables.icEuro)
            else -> actionIcon.setImageResource(0) // Empty
        }
    }

    /**
     * Detaches earlier status observers, resolves actionType and refreshes the icon. When
     * downloads are allowed, it observes each option's detail state, and every emission re-runs
     * updateDownloadState(), which re-registers the download observers.
     */
    private fun bindStatus() {
        statusObservables.forEach {
            it.removeObservers(fragment.viewLifecycleOwner)
        }
        statusObservables.clear()
        actionType = resolveActionType(contentOptions)
        updateActionIcon()
        if (hasDownloadOffer() && displayDownloadIcon) {
            DownloadStatusHelper.extractOptionNames(contentOptions?.playableItems).forEach { resource ->
                episodeViewModel.getContentDetailState(resource).also {
                    statusObservables.add(it)
                }.observe(
                    fragment.viewLifecycleOwner,
                    { status -> updateDownloadState(status) }
                )
            }
            // Tapping the download icon starts playback through playEpisode(), which prefers the
            // downloaded copy.
            downloadIcon?.setOnClickListener { playEpisode() }
        }
        // A null summary, or null options, hides the availability view; the broadcast label below
        // follows the same rule.
        contentOptions
            ?.getOptionsSummary(itemView.context)
            ?.let {
                availabilityView.text = it
                availabilityView.makeVisible()
            } ?: availabilityView.makeGone()

        contentOptions
            ?.getBroadcastTimeLabel(itemView.context)
            ?.let {
                diffusionView.text = it
                diffusionView.makeVisible()
            } ?: diffusionView.makeGone()

        // The flag shows only when the options exist and report as recent.
        if (contentOptions?.isRecent() == true) newFlagView.makeVisible() else newFlagView.makeGone()
    }

    /**
     * Start to play the episode / download item
     */
    private fun playEpisode() {
        // Does nothing without content options. Otherwise the downloaded item is played if one was
        // seen, or else the streaming items go to the listener with the episode and series info.
        contentOptions?.run {
            downloadedItem?.run { episodeItemListener.onDownloadedPlay(this) }
                ?: episodeItemListener.onEpisodePlay(playableItems, episode, serieInfo)
        }
    }

    /**
     * Unbind the element. Call it when you remove the view.
     */
    fun unbind() {
        // Cancels any pending thumbnail load so a late image cannot land in a reused view.
        glideRequests.clear(thumbnail)
        actionView?.setOnClickListener(null)
        itemView.setOnClickListener(null)
        // Detaches observers from the download LiveData keyed by the episode id; the per-option
        // download observers are detached further down.
        downloadViewModel.observeDownload(DownloadMediaProfile.alternateProfile, episode.id).removeObservers(fragment.viewLifecycleOwner)

        progressLiveData?.removeObserver(progressObserver)
        statusObservables.forEach {
            it.removeObservers(fragment.viewLifecycleOwner)
        }
        statusObservables.clear()
        downloadObservables.forEach { it.removeObservers(fragment.viewLifecycleOwner) }
        downloadObservables.clear()
    }

    /**
     * Bind the elements of [episodePagedData] to the UI
     */
    fun bind(episodePagedData: EpisodePagedData, serieInfo: Gen8SerieInfo?, selected: Boolean, hasSynopsis: Boolean) {
        // All per-episode state is replaced here before any view or observer uses it.
        episode = episodePagedData.episode
        this.contentOptions = episodePagedData.genContentOption
        this.serieInfo = serieInfo
        // Cleared so a recycled holder cannot play the previous episode's download.
        downloadedItem = null
        progressBar.progress = 0
        // Detached before the replacement is fetched; the new LiveData is observed only at the end
        // of bind().
        progressLiveData?.removeObserver(progressObserver)
        progressLiveData = episodeViewModel.getContentPlurimedia(episode.id, episode.id)

        // Title
        var text = if (!TextUtils.isEmpty(episode.subtitle)) episode.subtitle else episode.title
        // A positive episode number is prefixed: number 3 with subtitle "Pilot" gives "3 - Pilot".
        // A null or zero number leaves the subtitle, or the title when the subtitle is empty,
        // unchanged.
        val episodeNumber = episode.episodeNumber
        episodeNumber?.let {
            if (it > 0) {
                text = String.format("%s - %s", Integer.toString(it), text)
            }
        }
        titleView.text = text

        // Duration
        durationView.text = episode.duration?.let { formatDuration(it.toInt()) } ?: ""

        // Thumbnail
        glideRequests.load(
            episode.images.getImageUrl(
                context = thumbnail.context,
                displayFormat = if (isMovie) ScreenFormat.FORMAT_2_3 else ScreenFormat.FORMAT_16_9,
                imageSize = ImageHeight.SMALL
            )
        ).placeholder(NotificationIconRes.thumbnailPlaceholder)
            .error(NotificationIconRes.thumbnailPlaceholder)
            .into(thumbnail)

        // Click on item -> display detail
        itemView.setOnClickListener { episodeItemListener.onEpisodeInfo(episode, contentOptions) }

        // Click on thumbnail
        thumbnail.setOnClickListener {
            // A playable item starts the action; an EURO, INFO or NONE item opens the detail
            // instead.
            if (actionType == ButtonType.PLAY) {
                episodeItemListener.onEpisodeAction(episode, contentOptions)
            } else {
                episodeItemListener.onEpisodeInfo(episode, contentOptions)
            }
        }

        // Parental rating icon
        episode.getRatingIconRes().also {
            // With no rating icon the view is hidden, and the previous episode's icon cannot show
            // through.
            if (it == null) {
                parentalRatingView.makeGone()
            } else {
                parentalRatingView.makeVisible()
                parentalRatingView.setImageDrawable(ContextCompat.getDrawable(itemView.context, it))
            }
        }

        // Synopsis
        if (hasSynopsis) {
            // When the row is not meant to show a synopsis, it stays hidden whatever the episode
            // holds.
            if (episode.description.isNullOrEmpty()) {
                synopsisView.text = null
                synopsisView.makeGone()
            } else {
                synopsisView.text = episode.description.fromHtmlOrEmpty()
                synopsisView.makeVisible()
            }
        } else {
            synopsisView.makeGone()
        }

        // Price / Action button
        actionView?.makeGone()

        actionView?.addStrikeThrough()

        actionView?.setOnClickListener {
            episodeItemListener.onEpisodeInfo(episode, contentOptions)
        }
        // Order matters: the download icon starts in the NONE state before bindStatus() replaces
        // it with real states, and progress is observed last, after updateActionIcon() has hidden
        // the bar.
        updateDownloadState()
        bindStatus()
        progressLiveData?.observe(fragment.viewLifecycleOwner, progressObserver)
        // The selected flag is set on every bind, so a recycled row does not keep the previous
        // row's selection.
        itemView.isSelected = selected
    }

    /**
     * Describes the button of the item
     */
    private enum class ButtonType {
        /**
         * PLAY when there are playable items, EURO when none are playable but some option is
         * available, INFO otherwise, and NONE when there are no options.
         */
        PLAY, INFO, EURO, NONE
    }

    /**
     * Callbacks for the user actions on an episode item
     */
    interface EpisodeItemListener {

        /**
         * Notify if the user clicks on the thumbnail while the item can be played
         * @param episode [ContentDetails] of the current item
         * @param details [Gen8ContentOptions] of the current item
         */
        fun onEpisodeAction(episode: ContentDetails, details: Gen8ContentOptions?)

        /**
         * Notify if the user click on the item
         * @param episode [ContentDetails] of the current item
         * @param details [Gen8ContentOptions]  of the current item. Can be null.
         */
        fun onEpisodeInfo(episode: ContentDetails, details: Gen8ContentOptions?)

        /**
         * Called when the user choose to play the content
         * @param playableItems [List] of [PlayableItem]
         * @param contentDetails [ContentDetails]
         * @param seriesItem [Gen8SerieInfo]
         */
        fun onEpisodePlay(playableItems: List<PlayableItem>, contentDetails: ContentDetails, seriesItem: Gen8SerieInfo?)

        /**
         * Called when the user choose to play the content from downloaded media
         */
        fun onDownloadedPlay(downloadItem: DownloadItem)
    }
}
