/*
 * Builds a content detail screen as a RecyclerView whose rows are derived from adapter state
 * instead of a backing list. Callers push data through the setters, which store it and trigger
 * either a full refresh or a targeted one via refreshViewType. getItemCount and getItemViewType
 * turn the placeholder and loaded flags, plus the universe, into a fixed layout of up to six rows.
 * onCreateViewHolder picks a holder per row type and onBindViewHolder fills it by holder class.
 * The adapter also serves as listener for those holders and forwards each callback to a
 * ContentDetailListener or SeasonListener, so callbacks arriving before setListeners are dropped.
 */
package content.detail

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.broadcast.rail.BroadcastRailViewHolder
import app.broadcast.rail.ContentDetailsViewHolder
import app.broadcast.rail.DetailCallbacks
import app.broadcast.rail.DetailViewHolder
import app.broadcast.rail.OptionsListener
import app.broadcast.rail.ProgramViewHolder
import app.broadcast.rail.PurchaseOptionsViewHolder
import app.broadcast.rail.SeasonViewHolder
import app.broadcast.rail.SubscriptionViewHolder
import app.content.options.Gen8ContentOptions
import app.contentoption.ContentOption
import app.deeplink2.Gen8BroadcastOnItem
import app.detail.ContentDetailViewModel
import app.download.DownloadItem
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.Ids
import app.glide.LayoutResources
import app.model2.GroupType
import record.Gen8RecordProgramStatus
import app.reminder2.ReminderViewModel
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Season
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import recordui.RecordViewModel
import reminder.schedule.ReminderScheduleError
import org.slf4j.LoggerFactory

/**
 * showFullSynopsis and showAlreadySubscribedLink are only handed to the holders built in
 * onCreateViewHolder, while universe decides which holder fills row 2.
 */
class ContentDetailAdapter(
    private val fragment: Fragment,
    private val contentDetailViewModel: ContentDetailViewModel,
    private val recordViewModel: RecordViewModel,
    private val reminderViewModel: ReminderViewModel,
    private var contentId: String?,
    private var universe: GroupType?,
    private val showFullSynopsis: Boolean,
    private val showAlreadySubscribedLink: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ContentDetailsViewHolder.Listener, ProgramViewHolder.Listener,
    SeasonViewHolder.SeasonPickerListener, DetailCallbacks, OptionsListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(ContentDetailAdapter::class.java)

        /**
         * TYPE_SHIMMER_VIEW_DETAILS has no branch of its own in onCreateViewHolder, so it falls to
         * the else branch and produces a RetryViewHolder.
         */
        private const val TYPE_CONTENT_VIEW_DETAILS = 1
        private const val TYPE_BROADCAST_ON = 2
        private const val TYPE_SUBSCRIPTIONS = 3
        private const val TYPE_OFFERS = 4
        private const val TYPE_VIEW_PROGRAM = 5
        private const val TYPE_SHIMMER_VIEW_DETAILS = 6
        private const val TYPE_SEASON_TOOLBAR = 7
        private const val TYPE_LOADING_VIEW = 8
    }

    /**
     * Only setContentDetails sets this to true, and nothing shown resets it, so once content
     * arrives the six-row layout stays unless the placeholder flag overrides it.
     */
    private var contentLoaded: Boolean = false

    private var awaitingContent: Boolean = true

    private var contentOptions: Gen8ContentOptions? = null

    private var contentDetails: ContentDetails? = null

    private var channel: Channel? = null

    private var program: Program? = null

    /**
     * Checked before contentLoaded in both getItemCount and getItemViewType, so while true the
     * list is a single placeholder row even after content has loaded.
     */
    private var showingPlaceholder: Boolean = false

    /**
     * Handed to SeasonViewHolder.bindSeasonState each time the season toolbar row is bound.
     */
    private var toolbarListener: SeasonViewHolder.SeasonState? = null

    /**
     * Read by LoadingViewHolder on bind to show or hide its progress bar.
     */
    private var loading: Boolean = false

    /**
     * Stays null until setListeners; every forwarded callback uses a safe call, so events are
     * silently discarded while it is unset.
     */
    private var listener: ContentDetailListener? = null

    private var seasonListener: SeasonListener? = null

    /**
     * Notifies the first item of the given view type, or the whole list if no item has that type.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshViewType(viewType: Int, payload: Any?) {
        // Scans every current position and rebinds only the first row with the requested type. For
        // example, with content loaded and no placeholder, TYPE_LOADING_VIEW is found at position
        // 5.
        val size: Int = itemCount
        for (i in (0 until size)) {
            if (getItemViewType(i) == viewType) {
                notifyItemChanged(i, payload)
                return
            }
        }

        // Reached when no row has the type, e.g. with the single placeholder row or with zero rows
        // before content loads, so the whole list is rebound instead.
        notifyDataSetChanged()
    }

    private val isAggregate: Boolean
        get() = universe == GroupType.AGGREGATE

    private val isProvider: Boolean
        get() = universe == GroupType.PROVIDER

    /**
     * Rebinds the broadcast rail at position 3, which rereads contentOptions?.broadcastItems.
     */
    fun refreshHeader() {
        refreshViewType(TYPE_BROADCAST_ON, null)
    }

    /**
     * Clearing showingPlaceholder here is what lets the six content rows appear. A null argument
     * still marks content as loaded, and row 0 then simply skips its bind call.
     */
    fun setContentDetails(contentDetails: ContentDetails?) {
        this.contentDetails = contentDetails
        awaitingContent = false
        contentLoaded = true
        showingPlaceholder = false
        notifyDataSetChanged()
    }

    /**
     * Triggers no notify, so a changed universe alters row 2 only at the next full refresh, e.g.
     * from setContentDetails or setContentOptions.
     */
    fun setContentIdAndUniverse(contentId: String?, universe: GroupType?) {
        this.contentId = contentId
        this.universe = universe
    }

    /**
     * The options feed the bind of rows 0 to 3 and are what onPlay passes on, so every row is
     * rebound.
     */
    fun setContentOptions(contentOptions: Gen8ContentOptions) {
        this.contentOptions = contentOptions
        notifyDataSetChanged()
    }

    /**
     * Rebinds only the loading row, or the whole list when that row is absent.
     */
    fun setProgressVisible(loading: Boolean) {
        this.loading = loading
        refreshViewType(TYPE_LOADING_VIEW, null)
    }

    fun setListeners(
        listener: ContentDetailListener?,
        seasonListener: SeasonListener?
    ) {
        this.listener = listener
        this.seasonListener = seasonListener
    }

    fun setShowingPlaceholder(showingPlaceholder: Boolean) {
        this.showingPlaceholder = showingPlaceholder
        notifyDataSetChanged()
    }

    fun setChannel(channel: Channel?) {
        this.channel = channel
        notifyDataSetChanged()
    }

    /**
     * Triggers no notify. The program is read when rows 0 and 1 are next bound, for its live flag
     * and for ProgramViewHolder.
     */
    fun setProgram(program: Program?) {
        this.program = program
    }

    /**
     * Set the season toolbar state.
     *
     * @param toolbarListener  the season toolbar state listener.
     */
    fun setToolbarListener(toolbarListener: SeasonViewHolder.SeasonState?) {
        // Rebinds only the season toolbar row, or the whole list when that row is absent.
        this.toolbarListener = toolbarListener
        refreshViewType(TYPE_SEASON_TOOLBAR, null)
    }

    /**
     * User has clicked on a TV season.
     *
     * @param season the selected [Season].
     */
    override fun onSeasonSelected(season: Season) {
        seasonListener?.onSeasonSelected(season)
    }

    override fun onContentSelected(broadcastOnItem: Gen8BroadcastOnItem) {
        listener?.onContentSelected(broadcastOnItem)
    }

    override fun onContentUpdated(broadcastOnItem: Gen8BroadcastOnItem) {
        listener?.onContentUpdated(broadcastOnItem)
    }

    override fun onError(error: ReminderScheduleError) {
        listener?.onError(error)
    }

    override fun onContentLoaded(
        broadcastOnItem: Gen8BroadcastOnItem,
        broadcastRecordStatus: Gen8RecordProgramStatus
    ) {
        listener?.onContentLoaded(broadcastOnItem, broadcastRecordStatus)
    }

    override fun onWatchTrailer() {
        listener?.onWatchTrailer()
    }

    /**
     * For example, placeholder on gives 1 row whatever contentLoaded is, content loaded without
     * placeholder gives 6, and anything else gives 0.
     */
    override fun getItemCount(): Int {
        return when {
            showingPlaceholder -> {
                1
            }
            contentLoaded -> {
                6
            }
            else -> {
                0
            }
        }
    }

    /**
     * Row order when loaded: 0 details, 1 program, 2 offers or subscriptions, 3 broadcast rail, 4
     * season toolbar, 5 loading. For row 2, a PROVIDER universe gives TYPE_OFFERS, AGGREGATE gives
     * TYPE_SUBSCRIPTIONS, and null or any other value gives the shimmer type, which becomes a
     * RetryViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        if (showingPlaceholder) {
            return TYPE_SHIMMER_VIEW_DETAILS
        }
        if (contentLoaded) {
            when (position) {
                0 -> {
                    return TYPE_CONTENT_VIEW_DETAILS
                }
                1 -> {
                    return TYPE_VIEW_PROGRAM
                }
                2 -> {
                    if (isProvider) {
                        return TYPE_OFFERS
                    }
                    return when {
                        isAggregate -> {
                            TYPE_SUBSCRIPTIONS
                        }
                        else -> {
                            TYPE_SHIMMER_VIEW_DETAILS
                        }
                    }
                }
                3 -> {
                    return TYPE_BROADCAST_ON
                }
                4 -> {
                    return TYPE_SEASON_TOOLBAR
                }
                5 -> {
                    return TYPE_LOADING_VIEW
                }
            }
        }

        // Covers positions past 5 and the state where content is not loaded.
        return TYPE_SHIMMER_VIEW_DETAILS
    }

    override fun onAlreadySubscribed() {
        listener?.onAlreadySubscribed()
    }

    override fun onDownloadItem(mediaDownload: DownloadItem) {
        listener?.onDownloadItem(mediaDownload)
    }

    override fun onSynopsisChanged(expanded: Boolean) {
        seasonListener?.onSynopsisChanged(expanded)
    }

    /**
     * Passes the current options, which are still null if setContentOptions has not run yet.
     */
    override fun onPlay() {
        listener?.onPlay(contentOptions)
    }

    override fun onShare() {
        listener?.onShare()
    }

    /**
     * Dispatches on the holder's class, not on position, so any holder of a given class gets the
     * same data.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is ContentDetailsViewHolder -> {
                contentDetails?.let {
                    // The live flag defaults to false when no program has been set.
                    viewHolder.bind(it, isLive = program?.isLive ?: false, contentOptions = contentOptions)
                }
                // Set even when contentDetails is null, so the row's callbacks still reach this
                // adapter.
                viewHolder.setListener(this)
            }
            is RetryViewHolder -> {
                viewHolder.bindClick()
            }
            is ProgramViewHolder -> {
                viewHolder.setListener(this)
                // Falls back to no trailers while contentDetails is null.
                viewHolder.bind(contentOptions, program, contentDetails?.trailers ?: emptyList())
            }
            is SubscriptionViewHolder -> {
                viewHolder.setListener(this)
                // An empty title is used while contentDetails is null.
                viewHolder.bind(contentOptions, contentDetails?.title ?: "")
            }
            is PurchaseOptionsViewHolder -> {
                viewHolder.setListener(this)
                viewHolder.bind(contentOptions, contentDetails?.title ?: "")
            }
            is BroadcastRailViewHolder -> {
                viewHolder.bind(contentOptions?.broadcastItems)
            }
            is SeasonViewHolder -> {
                viewHolder.bindSeasonState(toolbarListener)
            }
            is LoadingViewHolder -> {
                viewHolder.setLoadingVisible(loading)
            }
        }
    }

    /**
     * The broadcast rail and season toolbar holders receive this adapter as their callback target.
     * Every type without a branch below, including the shimmer type, gets the retry layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_CONTENT_VIEW_DETAILS -> {
                ContentDetailsViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.dataView, parent, false),
                    showFullSynopsis
                )
            }
            TYPE_BROADCAST_ON -> {
                BroadcastRailViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.detailLayout, parent, false),
                    fragment,
                    recordViewModel,
                    reminderViewModel,
                    this
                )
            }
            TYPE_SUBSCRIPTIONS -> {
                SubscriptionViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.aggregateView, parent, false),
                    showAlreadySubscribedLink
                )
            }
            TYPE_OFFERS -> {
                PurchaseOptionsViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.providerView, parent, false),
                    showAlreadySubscribedLink
                )
            }
            TYPE_VIEW_PROGRAM -> {
                ProgramViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.optionsView, parent, false),
                    fragment
                )
            }
            TYPE_SEASON_TOOLBAR -> {
                SeasonViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.seasonsToolbar, parent, false),
                    fragment,
                    contentDetailViewModel,
                    this
                )
            }
            TYPE_LOADING_VIEW -> {
                LoadingViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.detailsLoading, parent, false)
                )
            }
            else -> RetryViewHolder(
                LayoutInflater.from(parent.context).inflate(LayoutResources.dataRetry, parent, false)
            )
        }
    }

    /**
     * Only DetailViewHolder subclasses are unbound. LoadingViewHolder extends the plain ViewHolder
     * and is skipped, and RetryViewHolder's unbind does nothing.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is DetailViewHolder) {
            viewHolder.unbind()
        }
    }

    override fun onRecordClick(
        program: Program,
        programRecordStatus: Gen8RecordProgramStatus
    ) {
        listener?.onRecordClick(program, programRecordStatus)
    }

    override fun onPurchase(
        rentPurchaseOptions: List<ContentOption>,
        isBasicVirtualFree: Boolean,
        hasPremiumVirtual: Boolean
    ) {
        listener?.onPurchase(
            rentPurchaseOptions,
            isBasicVirtualFree,
            hasPremiumVirtual
        )
    }

    override fun onEpisodesRequested() {
        listener?.onEpisodesRequested()
    }

    override fun onWatch(
        siCode: String,
        formattedPrice: String?
    ) {
        listener?.onWatch(siCode, formattedPrice)
    }

    override fun onActionClick(playableItems: List<PlayableItem>) {
        listener?.onActionClick(playableItems)
    }

    override fun onDownloadAll(playableItems: List<PlayableItem>) {
        listener?.onDownloadAll(playableItems)
    }

    override fun onFavoriteChanged(isFavorite: Boolean) {
        listener?.onFavoriteChanged(isFavorite)
    }

    override fun onRent(channelEpgIds: List<String>, formattedPrice: String?) {
        listener?.onRent(channelEpgIds, formattedPrice)
    }

    /**
     * Receives the season and synopsis events that SeasonViewHolder and ContentDetailsViewHolder
     * report to this adapter.
     */
    interface SeasonListener {
        /**
         * Called when the user changes the synopsis size.
         *
         * @param expanded true to expand synopsis, else false.
         */
        fun onSynopsisChanged(expanded: Boolean)

        /**
         * Notify that user has selected a TV season.
         *
         * @param season the selected [Season].
         */
        fun onSeasonSelected(season: Season)
    }

    /**
     * Receives every content-level event forwarded by this adapter. onRetry comes only from the
     * retry row's button.
     */
    interface ContentDetailListener {

        fun onRetry()

        /**
         * Called to play the content.
         *
         * @param options the content options.
         */
        fun onPlay(options: Gen8ContentOptions?)

        fun onWatchTrailer()

        fun onActionClick(playableItems: List<PlayableItem>)

        fun onDownloadAll(playableItems: List<PlayableItem>)

        fun onFavoriteChanged(isFavorite: Boolean)

        fun onContentLoaded(
            broadcastOnItem: Gen8BroadcastOnItem,
            broadcastRecordStatus: Gen8RecordProgramStatus
        )

        fun onContentUpdated(broadcastOnItem: Gen8BroadcastOnItem)

        fun onError(reminderScheduleError: ReminderScheduleError)

        fun onShare()

        fun onPurchase(
            rentPurchaseOptions: List<ContentOption>,
            isBasicVirtualFree: Boolean,
            hasPremiumVirtual: Boolean
        )

        fun onDownloadItem(mediaDownload: DownloadItem)

        fun onRecordClick(program: Program, programRecordStatus: Gen8RecordProgramStatus)

        fun onEpisodesRequested()

        fun onWatch(channelEpgId: String, formattedPrice: String?)

        fun onAlreadySubscribed()

        fun onContentSelected(broadcastOnItem: Gen8BroadcastOnItem)

        fun onRent(channelEpgIds: List<String>, formattedPrice: String?)
    }

    /**
     * An inner class, though it uses no adapter state. It shows or hides its progress bar through
     * makeVisible and makeGone.
     */
    private inner class LoadingViewHolder
    (view: View) : RecyclerView.ViewHolder(view) {

        private val progressBar: ProgressBar = itemView.findViewById(Ids.progressBar)

        fun setLoadingVisible(visible: Boolean) {
            if (visible) {
                progressBar.makeVisible()
            } else {
                progressBar.makeGone()
            }
        }
    }

    /**
     * An inner class, so its click handler can read the adapter's current listener.
     */
    private inner class RetryViewHolder(view: View) : DetailViewHolder(view) {

        private val button: Button = itemView.findViewById(Ids.retryButton)

        override fun unbind() {}


        /**
         * Runs on every bind and replaces the previous click handler. The listener is looked up at
         * click time, so a later setListeners call still takes effect.
         */
        fun bindClick() {
            button.setOnClickListener {
                this@ContentDetailAdapter.listener?.onRetry()
            }
        }
    }
}
