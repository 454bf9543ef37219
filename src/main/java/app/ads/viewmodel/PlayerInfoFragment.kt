/*
 * Shows details of a playable asset that comes either from content details (optionally with a live
 * program) or from a recording, all passed in the fragment arguments. onViewCreated reads the
 * arguments through ArgsData and builds a PlayerInfoData. For content details it does this at
 * once; for a recording it waits on a LiveData from the view model. bindInfo then fills each view
 * and shows or hides it depending on whether its field has a value. The binding exists only
 * between onCreateView and onDestroyView, so every bindInfo call, including the ones from the
 * observer, must fall inside that window.
 */
package app.ads.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.account.extensions.getParcelableCompat
import app.activityhelper.DateFormatter
import app.extension.buildCastingSummary
import app.extension.buildCastingText
import app.extension.buildSeasonEpisodeLabel
import app.extension.fromHtmlOrEmpty
import app.extension.getColorLogoUrl
import app.extension.getRatingIconRes
import app.extension.getSeasonEpisodeLabel
import app.extension.getStatusIcon
import app.extension.makeGone
import app.extension.makeVisible
import app.extension.setJustified
import app.glide.GlideWith
import app.glide.StringResources
import app.model.Outcome
import app.viewbinding.NpsLocals
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import recordui.RecordViewModel
import org.slf4j.LoggerFactory

/**
 * A fragment that displays detailed information about a playable asset.
 *
 * It reads a content detail object, a program object, or a record object
 * from its arguments and presents it, loading the provider logo asynchronously.
 */
class PlayerInfoFragment : Fragment(), View.OnClickListener {

    /**
     * Scoped to this fragment and built through the factory from RecordViewModel; only the
     * recording branch uses it, to find the channel logo and load the recording details.
     */
    private val viewModel: RecordViewModel by viewModels { RecordViewModel.provideFactory() }

    /**
     * Reads the fragment arguments; a missing key leaves the matching value null.
     */
    private inner class ArgsData {
        /**
         * Each property is evaluated once, when ArgsData is constructed, from the arguments
         * present at that moment. A key that is present can still hold null, because createBundle
         * writes all three keys even for null values.
         */
        val contentDetail: ContentDetails? = arguments?.let { args ->
            if (args.containsKey(BKP_CONTENT_DETAIL)) {
                args.getParcelableCompat(BKP_CONTENT_DETAIL, ContentDetails::class.java)
            } else null
        }

        val program: Program? = arguments?.let { args ->
            if (args.containsKey(BKP_PROGRAM)) {
                args.getParcelableCompat(BKP_PROGRAM, Program::class.java)
            } else null
        }

        val providerLogo: String? = arguments?.let { args ->
            if (args.containsKey(BKS_PROVIDER_LOGO)) {
                args.getString(BKS_PROVIDER_LOGO)
            } else null
        }

        /**
         * The inferred type is Record?, and null here is what lets the content-detail branch or no
         * branch run instead.
         */
        val record = arguments?.let { args ->
            if (args.containsKey(BKP_GEN8_RECORD)) {
                args.getParcelableCompat(BKP_GEN8_RECORD, Record::class.java)
            } else null
        }
    }

    /**
     * Interface to notify the host of user interactions.
     */
    interface PlayerInfoListener {
        /**
         * Callback for when the "Details" button is clicked, requesting a more detailed view.
         */
        fun onDetailsClick()
    }

    /**
     * Non-null only while the view exists. It is cleared in onDestroyView so the fragment, which
     * can outlive its view, does not hold on to destroyed views.
     */
    private var binding: NpsLocals? = null

    /**
     * Never cleared, so a host set here stays referenced until replaced; while it is null, clicks
     * on the details button do nothing.
     */
    private var listener: PlayerInfoListener? = null

    /**
     * Sets the listener for this fragment.
     * @param listener The listener to be notified of UI interactions.
     */
    fun setListener(listener: PlayerInfoListener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = NpsLocals.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built fresh on each view creation, so a recreated view reads the arguments again.
        val args = ArgsData()
        
        // Routes clicks on this button to this fragment's onClick override, whereas the details
        // button below goes to the listener.
        binding!!.playerInfoFragmentButton.setOnClickListener(this)
        binding!!.playerInfoFragmentDetailsButton.setOnClickListener { listener?.onDetailsClick() }
        binding!!.playerInfoFragmentDescriptionAndCasting.setJustified()

        // Content details take precedence over a recording. If both are null, nothing is bound and
        // the views keep their layout defaults.
        when {
            args.contentDetail != null -> {
                val contentDetail = args.contentDetail
                // A program, when given, overrides the title. For example, program title "Evening
                // News" with detail title "News" shows "Evening News".
                val title = if (args.program != null) args.program.title else contentDetail.title
                val subtitle = contentDetail.subtitle
                // Only a program can mark the content live; without one the live icon is hidden.
                val isLive = args.program?.isLive ?: false
                val providerLogoUrl = args.providerLogo
                val description = contentDetail.description
                val year = contentDetail.year
                val castingInfo = contentDetail.casting.buildCastingSummary(requireContext())
                val episodeInfo = contentDetail.getSeasonEpisodeLabel()
                // A null duration stays null, which hides the duration view in bindInfo.
                val duration = contentDetail.duration?.toInt()?.let { DateFormatter.formatDurationShort(it.toLong()) }
                val parentalRatingIconResId = contentDetail.getRatingIconRes()

                bindInfo(PlayerInfoData(
                    title, subtitle, providerLogoUrl, description, year, castingInfo,
                    parentalRatingIconResId, episodeInfo, isLive, duration,
                ))
            }

            args.record != null -> {
                val record = args.record
                // Looked up once, before the details arrive, and shared by both outcomes below; an
                // unknown epgId gives null, so the logo is hidden.
                val providerLogoUrl = viewModel.getChannelByEpgId(record.epgId)?.getColorLogoUrl()
                val recordDetails = viewModel.getRecordDetails(record)

                // Observing with viewLifecycleOwner stops updates when the view is destroyed, so
                // the binding is still set whenever this runs. Each emission rebinds every field.
                recordDetails.observe(viewLifecycleOwner) { outcome ->
                    when (outcome) {
                        is Outcome.Success -> {
                            val details = outcome.value
                            
                            val title = details.title
                            val subtitle = details.subtitle
                            val description = details.synopsis
                            val castingInfo = details.buildCastingText(requireContext())
                            val episodeInfo = details.buildSeasonEpisodeLabel()
                            val parentalRatingIconResId = details.getStatusIcon()
                            // The timestamp difference is divided by 1000 before formatting. For
                            // example, begin 1_000_000 and end 4_600_000 give 3600.
                            val duration = ((details.endTimestamp - details.beginTimestamp) / 1000).let { DateFormatter.formatDurationShort(it) }
                            val year = details.year?.toString()
                            val isLive = false // A recording is never LIVE

                            bindInfo(PlayerInfoData(
                                title, subtitle, providerLogoUrl, description, year, castingInfo, 
                                parentalRatingIconResId, episodeInfo, isLive, duration
                            ))
                        }
                        is Outcome.Failure -> {
                            // The fallback fills only the title, logo, description and duration;
                            // the other fields take their null or false defaults, so their views
                            // are hidden.
                            val title = record.title
                            val description = record.longSynopsis
                            val duration = ((record.endTimestamp - record.beginTimestamp) / 1000).let { DateFormatter.formatDurationShort(it) }

                            bindInfo(PlayerInfoData(title, providerLogoUrl = providerLogoUrl, description = description, duration = duration))
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the UI with the provided information. This includes the title, icons, logo, and various text details.
     */
    private fun bindInfo(info: PlayerInfoData) {
        // Every view is set on each call, so a later call fully replaces an earlier one. The
        // subtitle and duration are shown whenever they are non-null, even when empty, while
        // episode info and year are hidden when empty too.
        binding!!.playerInfoFragmentTitle.text = info.title

        if (info.isLive) {
            binding!!.playerInfoFragmentLiveIcon.makeVisible()
        } else {
            binding!!.playerInfoFragmentLiveIcon.makeGone()
        }

        val logoUrl = info.providerLogoUrl
        if (logoUrl != null) {
            binding!!.playerInfoFragmentProviderLogo.makeVisible()
            // Loads asynchronously with Glide into the image view; the view is made visible before
            // the image arrives.
            GlideWith.withContext(requireContext())
                .load(logoUrl)
                .into(binding!!.playerInfoFragmentProviderLogo)
        } else {
            binding!!.playerInfoFragmentProviderLogo.makeGone()
        }

        if (info.subtitle != null) {
            binding!!.playerInfoFragmentSubtitle.makeVisible()
            binding!!.playerInfoFragmentSubtitle.text = info.subtitle
        } else {
            binding!!.playerInfoFragmentSubtitle.makeGone()
        }

        if (!info.episodeInfo.isNullOrEmpty()) {
            binding!!.playerInfoFragmentEpisodeInfo.text = info.episodeInfo
            binding!!.playerInfoFragmentEpisodeInfo.makeVisible()
        } else {
            binding!!.playerInfoFragmentEpisodeInfo.makeGone()
        }

        // Combine description and casting info into a single field for display
        val combinedDescriptionAndCasting = when {
            // With description "Plot" and casting "Cast", the text is "Plot", then the
            // blank_separator_blank string, then "Cast". If only one is non-empty it is used
            // alone, and if neither is, the value is null.
            !info.description.isNullOrEmpty() && !info.castingInfo.isNullOrEmpty() -> {
                info.description + requireContext().getString(StringResources.blank_separator_blank) + info.castingInfo
            }

            !info.description.isNullOrEmpty() -> info.description
            !info.castingInfo.isNullOrEmpty() -> info.castingInfo
            else -> null
        }
        binding!!.playerInfoFragmentDescriptionAndCasting.text = combinedDescriptionAndCasting.fromHtmlOrEmpty()

        if (info.duration != null) {
            binding!!.playerInfoFragmentDuration.text = info.duration
            binding!!.playerInfoFragmentDuration.makeVisible()
        } else {
            binding!!.playerInfoFragmentDuration.makeGone()
        }

        val parentalRatingIconResId = info.parentalRatingIconResId
        // A null id hides the icon; otherwise the id is resolved to a drawable with the fragment's
        // context.
        if (parentalRatingIconResId == null) {
            binding!!.playerInfoFragmentParentalRating.makeGone()
        } else {
            binding!!.playerInfoFragmentParentalRating.makeVisible()
            binding!!.playerInfoFragmentParentalRating.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(), parentalRatingIconResId,
                ),
            )
        }
        if (!info.year.isNullOrEmpty()) {
            binding!!.playerInfoFragmentYear.makeVisible()
            binding!!.playerInfoFragmentYear.text = info.year
        } else {
            binding!!.playerInfoFragmentYear.makeGone()
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(PlayerInfoFragment::class.java)

        /**
         * These keys are shared by the bundle builders and ArgsData, so both sides must use the
         * same constant for a value to be found.
         */
        private const val BKS_PROVIDER_LOGO = "bks_provider_logo"
        private const val BKP_PROGRAM = "bkp_program"
        private const val BKP_CONTENT_DETAIL = "bkp_content_detail"
        private const val BKP_GEN8_RECORD = "bkp_gen8_record"

        /**
         * Creates a [Bundle] for the `PlayerInfoFragment` from content details and program information.
         * @param contentDetail The detailed information about the content, if available.
         * @param program The EPG information about a program, if available.
         * @param providerLogo The URL of the logo for the current provider.
         * @return A configured [Bundle] instance.
         */
        fun createBundle(contentDetail: ContentDetails?, program: Program?, providerLogo: String?): Bundle {
            // Writes all three keys even when the values are null, so ArgsData sees the keys and
            // reads back null values.
            return Bundle().also {
                it.putParcelable(BKP_CONTENT_DETAIL, contentDetail)
                it.putParcelable(BKP_PROGRAM, program)
                it.putString(BKS_PROVIDER_LOGO, providerLogo)
            }
        }

        /**
         * Creates a [Bundle] for the `PlayerInfoFragment` from a Gen8 recording.
         * @param record The recording information.
         * @return A configured [Bundle] instance.
         */
        fun createRecordBundle(record: Record?): Bundle {
            // Holds only the recording key, so ArgsData finds no content detail and onViewCreated
            // takes the recording branch. With a null record, neither branch runs.
            return Bundle().also {
                it.putParcelable(BKP_GEN8_RECORD, record)
            }
        }
    }

    override fun onClick(v: View?) {

    }
}
