package app.details

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.account.extensions.getParcelableCompat
import app.account.extensions.getSerializableCompat
import app.activityhelper.NetworkErrorHelper
import app.cast.CastSessionState
import app.cast.CastViewModel
import app.content.select.DownloadQualityDialogFragment
import app.content.select.DownloadQualityListener
import app.content.options.Gen8ContentOptions
import app.content.select.PlayableItemSelectionListener
import app.content.select.QualityListener
import app.content.select.SelectOfferDialogFragment
import app.content.select.SelectPlayableItemDialogFragment
import app.contentoption.ContentOption
import app.deeplink2.Gen8BroadcastOnItem
import app.detail.ContentDetailViewModel
import app.detail.PlayerHostFragment
import app.detail.getContentMultiDrmMediaStream
import app.detail.getDrmClearMediaStream
import app.detail.getGen8MediaContent
import app.download.DownloadItem
import app.download.DownloadMediaProfile
import app.download.DownloadMediaQuality
import app.download.DownloadMediaQualityList
import app.download.ui.DownloadViewModel
import app.extension.toOfferItems
import app.glide.Drawables
import app.glide.Ids
import app.glide.NotificationIconRes
import app.guide.OnProgramClickListener
import app.guide.player.LivePlayerFragment
import app.guide.player.LiveViewModel
import app.model.Outcome
import app.model2.GroupType
import app.player.PlaybackFragment
import app.reminder2.ReminderViewModel
import app.ui2.ChannelProgramInfo
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.app.fip.LiveViewModelFactory
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import com.welvelia.android.normeren.R
import content.detail.ContentDetailAdapter
import content.detail.FipDetailsFragment
import content.detail.SimilarContentAdapter
import content.ContentListener
import com.dalrera.android.tv.gen8.model.Content
import notification.NotificationBuilder
import record.Gen8RecordProgramStatus
import reminder.schedule.ReminderScheduleError
import ui.ColorUtil
import ui.trailer.TrailerFragment

/**
 * The content page FipActivity shows: the player of the content above its details, for a VOD or
 * replay content (by id and universe), a live channel and its program, or a downloaded stream.
 * The details are loaded through [ContentDetailViewModel], shared with the page's dialogs.
 */
class ContentFipFragment : PlayerHostFragment(), ContentDetailAdapter.ContentDetailListener,
    PlayableItemSelectionListener, OnProgramClickListener, SimilarContentAdapter.SimilarContentClickListener,
    DownloadQualityListener {

    /**
     * The arguments of the page, built by FipActivity and its callbacks.
     */
    companion object BundleFactory {
        private const val KEY_PROGRAM = "bkp_program"
        private const val KEY_CHANNEL = "bkp_channel"
        private const val KEY_CHANNEL_THEMATIC = "bkp_channel_thematic"
        private const val KEY_CONTENT_ID = "bks_content_id"
        private const val KEY_UNIVERSE = "bks_universe"
        private const val KEY_PROGRAM_NAME = "bks_program_name"
        private const val KEY_PROGRAM_THUMBNAIL = "bks_program_thumbnail"
        private const val KEY_SERIE_INFO = "bks_serie_info"
        private const val KEY_AUTO_PLAY = "bkb_auto_play"
        private const val KEY_MEDIA_STREAM = "bks_media_stream"
        private const val TAG_PLAYBACK = "content_playback"
        private const val TAG_DETAILS = "content_details"
        private const val TAG_SELECT_PLAYABLE = "content_select_playable"
        private const val TAG_SELECT_OFFER = "content_select_offer"
        private const val TAG_SELECT_DOWNLOAD = "content_select_download"
        private const val TAG_DOWNLOAD_QUALITY = "content_download_quality"

        fun createArguments(
            program: Program?,
            channel: Channel?,
            channelThematic: ChannelThematic?,
            contentId: String?,
            universe: GroupType?,
            programName: String?,
            programThumbnailUrl: String?,
            serieInfo: Gen8SerieInfo? = null,
            autoPlay: Boolean = false
        ): Bundle = Bundle().apply {
            putParcelable(KEY_PROGRAM, program)
            putParcelable(KEY_CHANNEL, channel)
            putParcelable(KEY_CHANNEL_THEMATIC, channelThematic)
            putString(KEY_CONTENT_ID, contentId)
            putSerializable(KEY_UNIVERSE, universe)
            putString(KEY_PROGRAM_NAME, programName)
            putString(KEY_PROGRAM_THUMBNAIL, programThumbnailUrl)
            putSerializable(KEY_SERIE_INFO, serieInfo)
            putBoolean(KEY_AUTO_PLAY, autoPlay)
        }

        /** A downloaded (or already resolved) stream, played as it is. */
        fun createChannelBundle(
            contentId: String?,
            universe: GroupType?,
            programName: String?,
            programThumbnailUrl: String?,
            mediaStream: MediaStream?
        ): Bundle = createArguments(null, null, null, contentId, universe, programName, programThumbnailUrl).apply {
            putSerializable(KEY_MEDIA_STREAM, mediaStream)
        }

        /** A serie or season, opened from its thematic. */
        fun createThematicBundle(
            channelThematic: ChannelThematic?,
            contentId: String?,
            programName: String?,
            programThumbnailUrl: String?,
            serieInfo: Gen8SerieInfo?
        ): Bundle = createArguments(null, null, channelThematic, contentId, GroupType.PROVIDER, programName, programThumbnailUrl, serieInfo)

        /** True when both argument sets open the same content on the same channel and program. */
        fun sameArguments(first: Bundle?, second: Bundle?): Boolean {
            if (first == null || second == null) return false
            return first.getString(KEY_CONTENT_ID) == second.getString(KEY_CONTENT_ID) &&
                first.getParcelableCompat(KEY_CHANNEL, Channel::class.java)?.epgId ==
                second.getParcelableCompat(KEY_CHANNEL, Channel::class.java)?.epgId &&
                first.getParcelableCompat(KEY_PROGRAM, Program::class.java)?.id ==
                second.getParcelableCompat(KEY_PROGRAM, Program::class.java)?.id
        }
    }

    /** Shared with the page's details, episode lists and dialogs, which look it up on this fragment. */
    val contentViewModel: ContentDetailViewModel by viewModels { ContentDetailViewModel.FACTORY }

    /** The reminders of the broadcasts the page's rail shows, shared with the rail (activity-scoped). */
    private val reminderViewModel: ReminderViewModel by activityViewModels(factoryProducer = PlayerFactoryProvider)

    /** The channels and programmes of the activity, for a broadcast of the rail opened from its reminder button. */
    private val liveViewModel: LiveViewModel by activityViewModels(factoryProducer = LiveViewModelFactory)

    /** The Cast session's view model: the page's play and trailer actions go to the receiver while a session is connected. */
    val castViewModel: CastViewModel by viewModels(factoryProducer = CastFactoryProvider)

    /** The qualities, downloads and offline licences of the page's downloadable items. */
    private val downloadViewModel: DownloadViewModel by viewModels(factoryProducer = SecondaryFactoryHolder.instance)

    /** Where the page's player was when a cast was asked for: the cast starts there (0: the continue-watching offset). */
    var resumePositionMs: Long = 0L
    val castSource: Long get() = resumePositionMs

    /** The product whose download is being prepared (its stream's qualities asked, then chosen). */
    private var downloadProductId: String? = null

    private var seriesInfo: Gen8SerieInfo? = null
    private var contentDetails: ContentDetails? = null

    fun setSeriesInfo(serieInfo: Gen8SerieInfo?) {
        this.seriesInfo = serieInfo
    }

    fun getSeriesInfo(): Gen8SerieInfo? = seriesInfo

    override fun createDetailsArguments(): Bundle? = arguments

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(context).apply { id = Ids.playerContainer },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight(resources.configuration)))
            addView(FrameLayout(context).apply { id = Ids.detailsContainer },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(FrameLayout(context).apply { id = Ids.content_layout },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /** The player keeps its 16:9 height, or takes the whole page once it is fullscreen (landscape, as it enters it). */
    private fun playerHeight(configuration: Configuration) =
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !ColorUtil.isSmallScreen(requireContext())) ViewGroup.LayoutParams.MATCH_PARENT
        else ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.findViewById<View>(Ids.playerContainer)?.updateLayoutParams { height = playerHeight(newConfig) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        seriesInfo = args.getSerializableCompat(KEY_SERIE_INFO, Gen8SerieInfo::class.java)
        (activity as? FipActivity)?.setTitleText(args.getString(KEY_PROGRAM_NAME) ?: args.getParcelableCompat(KEY_CHANNEL, Channel::class.java)?.title)

        // The page's dialogs and lists share what the page shows through the view model, which
        // loads the details, offers and similar contents of the content.
        contentViewModel.setContentDetailData(
            ContentDetailViewModel.ContentDetailData(
                args.getString(KEY_CONTENT_ID),
                args.getSerializableCompat(KEY_UNIVERSE, GroupType::class.java),
                args.getParcelableCompat(KEY_CHANNEL, Channel::class.java),
                args.getParcelableCompat(KEY_PROGRAM, Program::class.java),
                args.getSerializableCompat(KEY_MEDIA_STREAM, MediaStream::class.java),
            )
        )
        contentViewModel.contentDetailsResultLive.observe(viewLifecycleOwner) { result ->
            if (result is Outcome.Success) {
                contentDetails = result.value
                (activity as? FipActivity)?.setTitleText(result.value.title ?: args.getString(KEY_PROGRAM_NAME))
                // Once the store of the content is known, it is shown under the title.
                StoreTitleUpdater(requireActivity(), this)(result.value.storeId?.let { contentViewModel.getStore(it) })
            }
        }
        val serieInfoUpdater = SerieInfoUpdater(this)
        contentViewModel.contentDetailsResultLive.observe(viewLifecycleOwner, Observer { serieInfoUpdater(it) })

        // The body of the page (synopsis, offers, seasons, similar contents) under the player;
        // it reaches this page as its ContentDetailListener.
        if (childFragmentManager.findFragmentByTag(TAG_DETAILS) == null) {
            val details = FipDetailsFragment().apply { arguments = FipDetailsFragment.createArguments(false, seriesInfo) }
            childFragmentManager.beginTransaction().replace(Ids.content_layout, details, TAG_DETAILS).commit()
        }

        // A given stream (a download) is played at once; an episode opened to be played starts
        // with its first playable item once its offers are known.
        val mediaStream = args.getSerializableCompat(KEY_MEDIA_STREAM, MediaStream::class.java)
        if (mediaStream != null) {
            showPlayback(PlaybackFragment.buildStreamArgs(mediaStream))
        } else if (args.getParcelableCompat(KEY_CHANNEL, Channel::class.java) != null &&
            args.getParcelableCompat(KEY_PROGRAM, Program::class.java)?.let { System.currentTimeMillis() in it.startDateMs until it.endDateMs } != false) {
            // A channel (and its program on air) is played live by the live player, with its mini guide and zapping;
            // a program before or after its broadcast is not on the channel's live.
            showPlayback(LivePlayerFragment.buildArgs(args.getParcelableCompat(KEY_PROGRAM, Program::class.java),
                args.getParcelableCompat(KEY_CHANNEL, Channel::class.java),
                args.getParcelableCompat(KEY_CHANNEL_THEMATIC, ChannelThematic::class.java)), LivePlayerFragment())
        } else if (args.getBoolean(KEY_AUTO_PLAY)) {
            contentViewModel.offerLiveData.observe(viewLifecycleOwner) { options ->
                val playable = (options as? Outcome.Success)?.value?.playableItems?.firstOrNull()
                val details = contentDetails
                if (playable != null && details != null && getPlaybackFragment() == null) {
                    showPlayback(PlaybackFragment.buildArgs(details, playable, seriesInfo))
                }
            }
        }
    }

    private fun showPlayback(playbackArguments: Bundle, fragment: app.ads.viewmodel.PlaybackFragment = PlaybackFragment()) {
        fragment.arguments = playbackArguments
        setPlaybackFragment(fragment)
        childFragmentManager.beginTransaction().replace(Ids.playerContainer, fragment, TAG_PLAYBACK).commit()
    }

    /** Whether the live player plays its program from the start (restart) rather than live. */
    private var restartMode = false

    /** Set by the live player when it restarts the program (true) and when it goes back to live (false). */
    fun setRestartMode(restart: Boolean) {
        restartMode = restart
    }

    /** A channel or program chosen in the live player (zapping, mini guide): the page and its player follow it. */
    override fun onProgramSelected(channel: Channel, program: Program?) {
        (activity as? FipActivity)?.setTitleText(program?.title ?: channel.title)
        contentViewModel.setContentDetailData(ContentDetailViewModel.ContentDetailData(program?.plurimediaId, GroupType.AGGREGATE, channel, program, null))
        (getPlaybackFragment() as? LivePlayerFragment)?.playChannelProgram(channel, program)
    }

    /** The details of the content once loaded. */
    fun getContentDetails(): ContentDetails? = contentDetails

    /** Plays the only playable item at once; several are offered in a choice dialog. */
    private fun choosePlayableItem(playableItems: List<PlayableItem>) {
        val details = contentDetails ?: return
        if (playableItems.size == 1) {
            onPlayableItemClicked(details, playableItems.first())
        } else if (playableItems.isNotEmpty()) {
            SelectPlayableItemDialogFragment.newInstance(details, ArrayList(playableItems), seriesInfo, false)
                .show(childFragmentManager, TAG_SELECT_PLAYABLE)
        }
    }

    override fun onPlayableItemClicked(contentDetail: ContentDetails, playableItem: PlayableItem) {
        if (CastSessionState.hasConnectedSession()) {
            // The item's stream is resolved as the player resolves it, then handed to the receiver.
            resumePositionMs = (getPlaybackFragment() as? PlaybackFragment)?.getMediaPlayer()?.getCurrentPosition() ?: 0L
            contentViewModel.play(playableItem).observe(viewLifecycleOwner) { key ->
                if (key is Outcome.Success) {
                    val content = contentViewModel.getGen8MediaContent(contentDetail, playableItem.store,
                        playableItem.option?.playableOffer?.offerId, playableItem.option?.productId)
                    contentViewModel.getContentMultiDrmMediaStream(content, playableItem, key.value, contentDetail.duration)
                        .observe(viewLifecycleOwner, Observer(CastPlayableResultHandler(contentDetail, this, playableItem)))
                } else if (key is Outcome.Failure) {
                    notificationViewModel.addNotification(NotificationBuilder().withDescription(NetworkErrorHelper.getErrorMessage(requireContext()))
                        .withLeftIcon(Drawables.notification_error_background, NotificationIconRes.ic_notification_error))
                }
            }
            return
        }
        showPlayback(PlaybackFragment.buildArgs(contentDetail, playableItem, seriesInfo))
    }

    /** The item chosen in the download dialog: its stream's download qualities are asked for. */
    override fun onPlayableItemClickedInSeries(contentDetail: ContentDetails, playableItem: PlayableItem, serieInfo: Gen8SerieInfo?) {
        val productId = playableItem.option?.productId ?: contentDetail.id
        downloadProductId = productId
        contentViewModel.setContentDetailState(productId, ContentDetailViewModel.DetailState.IN_PROGRESS)
        contentViewModel.play(playableItem).observe(viewLifecycleOwner) { key ->
            if (key !is Outcome.Success) {
                downloadFailed()
                return@observe
            }
            val content = contentViewModel.getGen8MediaContent(contentDetail, playableItem.store,
                playableItem.option?.playableOffer?.offerId, productId)
            contentViewModel.getContentMultiDrmMediaStream(content, playableItem, key.value, contentDetail.duration)
                .observe(viewLifecycleOwner) { stream ->
                    if (stream is Outcome.Success) {
                        downloadViewModel.observeMediaStatus(stream.value)
                            .observe(viewLifecycleOwner, Observer(DownloadQualitiesHandler(this, stream.value)))
                    } else {
                        downloadFailed()
                    }
                }
        }
    }

    private fun downloadFailed() {
        showDownloadError("", NetworkErrorHelper.getErrorMessage(requireContext()))
        resetDownloadState()
    }

    /** The download qualities of [stream], offered in the quality dialog (updated while they are measured). */
    fun showDownloadQualities(stream: MediaStream, downloadMediaQualities: DownloadMediaQualityList) {
        val shown = childFragmentManager.findFragmentByTag(TAG_DOWNLOAD_QUALITY) as? DownloadQualityDialogFragment
        if (shown != null) {
            shown.updateQualities(downloadMediaQualities)
        } else {
            DownloadQualityDialogFragment().apply { arguments = DownloadQualityDialogFragment.newArguments(stream, downloadMediaQualities) }
                .show(childFragmentManager, TAG_DOWNLOAD_QUALITY)
        }
    }

    fun showDownloadError(title: String, message: String) {
        notificationViewModel.addNotification(NotificationBuilder().withTitle(title).withDescription(message)
            .withLeftIcon(NotificationIconRes.ERROR, Drawables.download))
    }

    /** The download button of the product being prepared shows its download state again. */
    fun resetDownloadState() {
        downloadProductId?.let { contentViewModel.setContentDetailState(it, ContentDetailViewModel.DetailState.NONE) }
        downloadProductId = null
    }

    /** The quality chosen: the sheet is closed, the download queued and the stream's offline licence fetched and kept. */
    override fun onQualitySelected(mediaStream: MediaStream, downloadQuality: DownloadMediaQuality) {
        downloadViewModel.enqueue(DownloadMediaProfile.alternateProfile, mediaStream, downloadQuality)
        downloadViewModel.getPlaybackLicense(mediaStream, mediaStream.entitlementId).observe(viewLifecycleOwner, Observer(EmptyDownloadHandler))
        (childFragmentManager.findFragmentByTag(TAG_DOWNLOAD_QUALITY) as? DownloadQualityDialogFragment)?.dismiss()
        resetDownloadState()
    }

    override fun onDismiss(mediaStream: MediaStream) {
        resetDownloadState()
    }

    /** The loader of a cast: the page's player spinner. */
    fun hideCastLoader() {
        getPlaybackFragment()?.hideSpinner()
    }

    override fun onRetry() {
        contentViewModel.contentDetailDataLive.value?.let { contentViewModel.setContentDetailData(it) }
    }

    override fun onPlay(options: Gen8ContentOptions?) {
        choosePlayableItem(options?.playableItems.orEmpty())
    }

    override fun onWatchTrailer() {
        val details = contentDetails ?: return
        if (details.trailers.isNotEmpty() && CastSessionState.hasConnectedSession()) {
            resumePositionMs = 0L
            contentViewModel.getDrmClearMediaStream(contentViewModel.getGen8MediaContent(details, null, null, null), details.trailers)
                .observe(viewLifecycleOwner, Observer(CastTrailerResultHandler(details, this)))
        } else if (details.trailers.isNotEmpty()) {
            showPlayback(TrailerFragment.createArguments(details), TrailerFragment())
        }
    }

    override fun onActionClick(playableItems: List<PlayableItem>) {
        choosePlayableItem(playableItems)
    }

    /** The download button: the downloadable item (one of several, chosen in the download dialog) is downloaded. */
    override fun onDownloadAll(playableItems: List<PlayableItem>) {
        val details = contentDetails ?: return
        val downloadable = downloadViewModel.filterDownloadable(playableItems)
        if (downloadable.size == 1) {
            onPlayableItemClickedInSeries(details, downloadable.first(), seriesInfo)
        } else if (downloadable.isNotEmpty()) {
            SelectPlayableItemDialogFragment.newInstance(details, ArrayList(downloadable), seriesInfo, true)
                .show(childFragmentManager, TAG_SELECT_DOWNLOAD)
        }
    }

    override fun onDownloadItem(mediaDownload: DownloadItem) {
        // The downloads page of the activity.
        (activity as? FipActivity)?.onStateChanged()
    }

    override fun onFavoriteChanged(isFavorite: Boolean) {
        val details = contentDetails ?: return
        observeFavorite(details.id, details.images.firstOrNull()?.url, details.group, isFavorite)
    }

    override fun onContentLoaded(broadcastOnItem: Gen8BroadcastOnItem, broadcastRecordStatus: Gen8RecordProgramStatus) {
        val details = contentDetails
        handleRecordProgramStatus(
            ChannelProgramInfo(
                broadcastOnItem.epgId, broadcastOnItem.channelTitle, broadcastOnItem.logoUrl, details?.title.orEmpty(),
                broadcastOnItem.startDate, broadcastOnItem.endDate, broadcastOnItem.diffusionId, null
            ),
            broadcastRecordStatus
        )
    }

    /** The reminder button of a broadcast without reminder: the customer is reminded before it starts. */
    override fun onContentUpdated(broadcastOnItem: Gen8BroadcastOnItem) {
        val title = contentDetails?.title ?: arguments?.getString(KEY_PROGRAM_NAME) ?: broadcastOnItem.channelTitle
        reminderViewModel.createReminder(broadcastOnItem.diffusionId, broadcastOnItem.epgId, title, broadcastOnItem.channelTitle,
            broadcastOnItem.startDate, broadcastOnItem.endDate).observe(viewLifecycleOwner) { outcome ->
            if (outcome is Outcome.Failure) showPlaybackMessage(outcome.error.message)
        }
    }

    /** A similar content opens its own page, as the activity opens a content of a rail. */
    override fun onContentClicked(content: Content) {
        (activity as? ContentListener)?.onContentSelected(content)
    }

    /** The reminder button of a broadcast with a reminder: the broadcast's content opens, its programme on its channel. */
    override fun onContentSelected(broadcastOnItem: Gen8BroadcastOnItem) {
        val channel = liveViewModel.getChannelByEpgId(broadcastOnItem.epgId) ?: return
        liveViewModel.getPrograms(contentDetails?.id ?: return, broadcastOnItem.epgId).observe(viewLifecycleOwner) { programs ->
            val program = programs.firstOrNull { it.startDateMs == broadcastOnItem.startDate }
            startActivity(Intent(requireContext(), FipActivity::class.java).putExtras(FipActivity.channelBundle(channel, program, null)))
        }
    }

    override fun onError(reminderScheduleError: ReminderScheduleError) {
        showPlaybackMessage(reminderScheduleError.message)
    }

    override fun onShare() {
        val details = contentDetails ?: return
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, details.title)
        startActivity(Intent.createChooser(share, details.title))
    }

    /** Rent or buy: the offers of the options are chosen, then confirmed, in the offer dialogs. */
    override fun onPurchase(rentPurchaseOptions: List<ContentOption>, isBasicVirtualFree: Boolean, hasPremiumVirtual: Boolean) {
        val offers = rentPurchaseOptions.toOfferItems(requireContext())
        if (offers.isEmpty()) return
        val dialog = SelectOfferDialogFragment.newInstance(contentDetails, ArrayList(offers))
        dialog.listener = object : QualityListener {
            override fun onEvent(contentOptions: Gen8ContentOptions, offerId: String) {
                // The options after the transaction: the content is now playable.
                contentViewModel.offerLiveData.value = Outcome.Success(contentOptions)
                onPlay(contentOptions)
            }

            // The order failed (refused or unpaid): the user is told.
            override fun onCancel2() {
                notificationViewModel.addNotification(NotificationBuilder().withDescription(getString(R.string.purchase_failure))
                    .withLeftIcon(NotificationIconRes.ERROR, Drawables.R_ERROR))
            }
        }
        dialog.show(childFragmentManager, TAG_SELECT_OFFER)
    }

    override fun onRecordClick(program: Program, programRecordStatus: Gen8RecordProgramStatus) {
        val channel = arguments?.getParcelableCompat(KEY_CHANNEL, Channel::class.java)
        handleRecordProgramStatus(
            ChannelProgramInfo(
                program.channelEpgId, channel?.title.orEmpty(), null, program.title.orEmpty(),
                program.startDateMs, program.endDateMs, program.displayId, program.plurimediaId
            ),
            programRecordStatus
        )
    }

    override fun onEpisodesRequested() {
        onShowDetails()
    }

    /** A channel pass: its TV option is offered through the options shop. */
    override fun onWatch(channelEpgId: String, formattedPrice: String?) {
        observeTviAccess(channelEpgId, contentDetails?.images?.firstOrNull()?.url)
    }

    override fun onAlreadySubscribed() {
        onRetry()
    }

    override fun onRent(channelEpgIds: List<String>, formattedPrice: String?) {
        observeTviAccessForChannels(channelEpgIds, contentDetails?.images?.firstOrNull()?.url)
    }
}
