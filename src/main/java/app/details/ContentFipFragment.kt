package app.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import app.account.extensions.getParcelableCompat
import app.account.extensions.getSerializableCompat
import app.detail.ContentDetailViewModel
import app.detail.PlayerHostFragment
import app.glide.Ids
import app.model.Outcome
import app.model2.GroupType
import app.player.PlaybackFragment
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.model.Gen8SerieInfo

/**
 * The content page FipActivity shows: the player of the content above its details, for a VOD or
 * replay content (by id and universe), a live channel and its program, or a downloaded stream.
 * The details are loaded through [ContentDetailViewModel], shared with the page's dialogs.
 */
class ContentFipFragment : PlayerHostFragment() {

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

    val contentViewModel: ContentDetailViewModel by viewModels({ requireActivity() }) { ContentDetailViewModel.FACTORY }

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
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(FrameLayout(context).apply { id = Ids.detailsContainer },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        seriesInfo = args.getSerializableCompat(KEY_SERIE_INFO, Gen8SerieInfo::class.java)
        (activity as? FipActivity)?.setTitleText(args.getString(KEY_PROGRAM_NAME))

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
            }
        }

        // A given stream (a download) is played at once; an episode opened to be played starts
        // with its first playable item once its offers are known.
        val mediaStream = args.getSerializableCompat(KEY_MEDIA_STREAM, MediaStream::class.java)
        if (mediaStream != null) {
            showPlayback(PlaybackFragment.buildStreamArgs(mediaStream))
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

    private fun showPlayback(playbackArguments: Bundle) {
        val fragment = PlaybackFragment().apply { arguments = playbackArguments }
        setPlaybackFragment(fragment)
        childFragmentManager.beginTransaction().replace(Ids.playerContainer, fragment, TAG_PLAYBACK).commit()
    }

    /** The details of the content once loaded. */
    fun getContentDetails(): ContentDetails? = contentDetails
}
