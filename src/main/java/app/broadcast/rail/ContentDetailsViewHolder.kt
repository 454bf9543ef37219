/*
 * Fills a reused detail row with one ContentDetails record and optional Gen8ContentOptions: a
 * broadcast and availability label, live and new badges, genres, parental rating, year, duration,
 * season and episode, an episodes or play link, a credits line, rating stars and a description
 * that can collapse to three lines. bind is the entry point and hands parts of the work to
 * bindEpisodeInfo, bindChampionship and bindDescription. Each view it handles is set visible or
 * gone on a bind, so a reused holder does not keep the previous item's state. The collapse state
 * of the description lives in descriptionState, and previousDetails decides whether it is measured
 * again. Clicks reach the Listener given to setListener, and unbind clears it.
 */
package app.broadcast.rail

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.activityhelper.DateFormatter
import app.content.options.Gen8ContentOptions
import app.deeplink2.RatingSource
import app.extension.buildCastingSummary
import app.extension.capitalizeFirst
import app.extension.fromHtmlOrEmpty
import app.extension.getBroadcastTimeLabel
import app.extension.getOptionsSummary
import app.extension.getRatingIconRes
import app.extension.isRecent
import app.extension.joinWithComma
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.Drawables
import app.glide.Ids
import app.glide.StringResources
import app.model2.ProgramType
import app.model2.ProviderType
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.filterActors
import com.welvelia.android.gen8.core.app.widget.FipStarsNotationView

/**
 * showFullSynopsis picks the starting description state for each new content: SHOW_LESS (fully
 * expanded) when true, null (measure first) when false.
 */
internal class ContentDetailsViewHolder(view: View, private val showFullSynopsis: Boolean) :
    DetailViewHolder(view) {

    /**
     * SHOW_MORE means the text is clipped to three lines and the button offers to expand.
     * SHOW_LESS means the full text is shown and the button offers to collapse. HIDDEN means no
     * button. A null state means "not measured yet", and updateMoreDescriptionButton leaves the
     * views as they are.
     */
    private enum class DescriptionState {
        SHOW_MORE, SHOW_LESS, HIDDEN
    }

    /**
     * Both callbacks are invoked through the nullable listener field, so a click that arrives
     * after unbind does nothing.
     */
    interface Listener {
        fun onPlay()
        fun onEpisodesRequested()
    }

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(ContentDetailsViewHolder::class.java)
        /**
         * This flag is ORed into the existing paint flags, so the link views draw underlined and
         * keep their other flags.
         */
        private const val UNDERLINE_FLAG = Paint.UNDERLINE_TEXT_FLAG
    }

    private var contentDetails: ContentDetails? = null
    /**
     * This is the item from the last bind. Only its id is compared, to tell a new item from a
     * rebind of the same one.
     */
    private var previousDetails: ContentDetails? = null
    private var descriptionState: DescriptionState? = if (showFullSynopsis) { DescriptionState.SHOW_LESS } else { null }
    private var listener: Listener? = null

    /**
     * The container of all three rating rows, hidden when no rating is present.
     */
    private val notationsView: ConstraintLayout       = itemView.findViewById(Ids.notations_view)

    // ALLOCINNE (PRESS)
    private val notationAllocineImg: ImageView     = itemView.findViewById(Ids.notation_allocine_img)
    private val notationAllocinePressText: TextView        = itemView.findViewById(Ids.notation_allocine_press_text)
    private val notationAllocinePress: FipStarsNotationView        = itemView.findViewById(Ids.notation_allocine_press)

    // ALLOCINNE (SPECTATOR)
    private val notationAllocineSpectatorText: TextView        = itemView.findViewById(Ids.notation_allocine_spectator_text)
    private val notationAllocineSpectator: FipStarsNotationView        = itemView.findViewById(Ids.notation_allocine_spectator)

    // TC : TELECABLE
    private val notationTelecablePressText: TextView        = itemView.findViewById(Ids.notation_telecable_press_text)
    private val notationTelecablePress: FipStarsNotationView        = itemView.findViewById(Ids.notation_telecable_press)

    private val descriptionAndCastingTextView: TextView         = itemView.findViewById(Ids.description_and_casting)
    private val moreDescriptionAndCastingTextView: TextView         = itemView.findViewById(Ids.more_description_and_casting)
    private val diffusionTextView: TextView              = itemView.findViewById(Ids.diffusion)
    private val liveIcon  : ImageView                    = itemView.findViewById(Ids.live_icon)
    private val newIcon   : TextView                     = itemView.findViewById(Ids.new_icon)
    private val typeTextView            : TextView       = itemView.findViewById(Ids.type)
    private val parentalRatingIcon      : ImageView      = itemView.findViewById(Ids.parental_rating_icon)
    private val yearTextView            : TextView       = itemView.findViewById(Ids.year)
    private val durationTextView        : TextView       = itemView.findViewById(Ids.duration)
    private val subtitleTextView        : TextView       = itemView.findViewById(Ids.subtitle)
    private val episodeInfoTextView     : TextView       = itemView.findViewById(Ids.episode_info)
    private val moreEpisodesTextView    : TextView       = itemView.findViewById(Ids.more_episodes)
    private val championshipTextView    : TextView       = itemView.findViewById(Ids.championship)

    private fun showAllocineNotation(rating: Float){
        makeVisible(notationAllocineImg)
        notationAllocinePress.showNotation(rating, RatingSource.AlloCine)
        makeVisible(notationAllocinePressText)
        makeVisible(notationAllocinePress)
    }

    private fun showAllocineSpectatorNotation(rating: Float){
        makeVisible(notationAllocineImg)
        notationAllocineSpectator.showNotation(rating, RatingSource.AlloCine)
        makeVisible(notationAllocineSpectatorText)
        makeVisible(notationAllocineSpectator)
    }

    private fun showTelecableNotation(rating: Float){
        notationTelecablePress.showNotation(rating, RatingSource.Telecable)
        makeVisible(notationTelecablePressText)
        makeVisible(notationTelecablePress)
    }

    /**
     * The credits line is built from formatted string resources, with the separator added only
     * between parts that are present. For example, a director plus cast with no screenplay gives
     * the director part, one separator, then the cast part. The result is parsed as HTML, and when
     * all three are empty the view is gone.
     */
    private fun bindChampionship(director: String?, screenplay: String?, casting: String?) {
        var championship = ""
        if (!TextUtils.isEmpty(director)) {
            championship += itemView.context.getString(StringResources.championship_director, director)
        }

        if (!TextUtils.isEmpty(screenplay)) {
            if (championship.isNotEmpty()) {
                championship += itemView.context.getString(StringResources.championship_separator)
            }
            championship += itemView.context.getString(StringResources.championship_screenplay, screenplay)
        }
        if (!TextUtils.isEmpty(casting)) {
            if (championship.isNotEmpty()) {
                championship += itemView.context.getString(StringResources.championship_separator)
            }
            championship += itemView.context.getString(StringResources.championship_casting, casting)
        }

        if (!TextUtils.isEmpty(championship)) {
            championshipTextView.text = championship.fromHtmlOrEmpty()
            makeVisible(championshipTextView)
        } else {
            makeGone(championshipTextView)
        }
    }

    fun bind(contentDetail: ContentDetails, isLive: Boolean, contentOptions: Gen8ContentOptions?) {
        contentDetails = contentDetail

        // The label starts from the broadcast time label, which can be null; a null label becomes
        // empty.
        var diffusion = ""
        if (contentOptions != null) {
            diffusion = contentOptions.getBroadcastTimeLabel(itemView.context) ?: ""
        }
        // The options summary is appended only when playableItems is an empty list. A null list
        // fails the == true test, so nothing is added then. With both parts present, the result is
        // "label / summary".
        if (contentOptions != null && contentOptions.playableItems?.isEmpty() == true) {
            val playablesPeriod = contentOptions.getOptionsSummary(itemView.context)
            if (playablesPeriod != null) {
                if (diffusion.isNotEmpty()) {
                    diffusion += " / "
                }
                diffusion += playablesPeriod
            }
        }

        if (diffusion.isNotEmpty()) {
            diffusionTextView.text = diffusion
            makeVisible(diffusionTextView)
        } else {
            makeGone(diffusionTextView)
        }

        if (isLive) {
            makeVisible(liveIcon)
        } else {
            makeGone(liveIcon)
        }

        // The new badge requires options, so null options always hide it.
        if (contentOptions != null && contentOptions.isRecent()) {
            makeVisible(newIcon)
        } else {
            makeGone(newIcon)
        }

        val genres = contentDetail.genres
        if (genres.isNotEmpty()) {
            makeVisible(typeTextView)
            // The genres are joined with commas and only the first letter is capitalised.
            typeTextView.text = genres.joinWithComma().capitalizeFirst()
        } else {
            makeGone(typeTextView)
        }

        val parentalRatingIconRes = contentDetail.getRatingIconRes()
        if (parentalRatingIconRes == null) {
            makeGone(parentalRatingIcon)
        } else {
            makeVisible(parentalRatingIcon)
            parentalRatingIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, parentalRatingIconRes))
        }

        if (!TextUtils.isEmpty(contentDetail.year)) {
            makeVisible(yearTextView)
            yearTextView.text = contentDetail.year
        } else {
            makeGone(yearTextView)
        }

        // A null duration hides the view. Otherwise the value is converted to Long and given to
        // the short duration formatter.
        contentDetail.duration?.toLong()?.let {
            makeVisible(durationTextView)
            durationTextView.text = DateFormatter.formatDurationShort(it)
        } ?: makeGone(durationTextView)

        // Episode info runs before the play-options block below, so that block can overwrite the
        // shared link's text and click action. It can also make the link visible again after
        // bindEpisodeInfo hid it.
        bindEpisodeInfo(contentDetail)

        // This runs only when playableItems is non-null and non-empty, which the !! relies on. One
        // item uses the singular string and more use the plural. When the list is null or empty,
        // the link keeps whatever bindEpisodeInfo set.
        if (!contentOptions?.playableItems.isNullOrEmpty()) {
            moreEpisodesTextView.setPaintFlags(moreEpisodesTextView.paintFlags or UNDERLINE_FLAG)
            moreEpisodesTextView.setText( if ( contentOptions!!.playableItems.size == 1 ) StringResources.player_play_option else StringResources.player_play_options)
            makeVisible(moreEpisodesTextView)
            moreEpisodesTextView.setOnClickListener { listener?.onPlay() }
        }

        val subtitle = contentDetail.subtitle
        // Only null hides the subtitle. An empty string leaves the view visible with empty text.
        if (subtitle != null) {
            makeVisible(subtitleTextView)
            subtitleTextView.text = subtitle
        } else {
            makeGone(subtitleTextView)
        }

        // championship
        bindChampionship(contentDetail.director, contentDetail.screenplay, contentDetail.casting.filterActors().joinToString(", ") { it.fullName })

        // The press and spectator ratings both come from the first ALLOCINE notation. Any later
        // ALLOCINE entries are ignored.
        var allocinePressNotationInfo = contentDetail.notations.firstOrNull { it.source == ProviderType.ALLOCINE }?.pressRating
        var allocineSpectatorNotationNotationInfo = contentDetail.notations.firstOrNull { it.source == ProviderType.ALLOCINE }?.spectatorRating
        // The whole Telecable entry is kept, not just its rating, because its description also
        // feeds the description block.
        val telecableNotationInfo = contentDetail.notations.firstOrNull { it.source == ProviderType.TELECABLE }

        // Notation
        if(allocinePressNotationInfo != null){
            showAllocineNotation(allocinePressNotationInfo)
        } else {
            makeGone(notationAllocinePressText)
            makeGone(notationAllocinePress)
        }
        if(allocineSpectatorNotationNotationInfo != null){
            showAllocineSpectatorNotation(allocineSpectatorNotationNotationInfo)
        } else {
            makeGone(notationAllocineSpectatorText)
            makeGone(notationAllocineSpectator)
        }
        if(allocinePressNotationInfo == null && allocineSpectatorNotationNotationInfo == null){
            makeGone(notationAllocineImg)
        }
        telecableNotationInfo?.pressRating?.let {
            showTelecableNotation(it)
        } ?: run {
            makeGone(notationTelecablePressText)
            makeGone(notationTelecablePress)
        }

        // Only the ratings that are present are collected. For example, a Telecable rating alone
        // gives a list of size one, so the container is shown with just that row.
        val notations = listOfNotNull(allocinePressNotationInfo, allocineSpectatorNotationNotationInfo, telecableNotationInfo?.pressRating)

        if(notations.isNotEmpty()){
            makeVisible(notationsView)
        }else{
            makeGone(notationsView)
        }

        // Description + Other info
        val previous = previousDetails
        // This is true on the first bind or when the id changes. A rebind of the same id passes
        // false, so the user's expand or collapse choice is applied again instead of being
        // measured and reset.
        val isNewContent = previous == null || previous.id != contentDetail.id
        bindDescription(contentDetail.description,
            contentDetail.synopsis,
            telecableNotationInfo?.description,
            contentDetail.casting.buildCastingSummary(itemView.context),
            isNewContent)
        // This is stored after bindDescription so that the comparison above always sees the item
        // from the previous bind.
        previousDetails = contentDetail
    }

    /**
     * Zero or missing numbers are skipped. For example, season 2 and episode 5 give "S2 E5",
     * season 0 and episode 3 give "E3", and neither gives an empty string that hides the view.
     */
    private fun bindEpisodeInfo(details: ContentDetails) {
        var episodeInfo = ""
        if(details.seasonNumber != null && details.seasonNumber.toInt() > 0) {
            episodeInfo = "S" + (details.seasonNumber.toInt())
        }
        if(details.episodeNumber != null && details.episodeNumber.toInt() > 0){
            if(!TextUtils.isEmpty(episodeInfo)) {
                episodeInfo += " "
            }
            episodeInfo += "E" + (details.episodeNumber.toInt())
        }

        if (!TextUtils.isEmpty(episodeInfo)) {
            episodeInfoTextView.text = episodeInfo
            makeVisible(episodeInfoTextView)
        } else {
            makeGone(episodeInfoTextView)
        }

        // With no series id and no season id there is nothing to list, so the link is hidden.
        if (TextUtils.isEmpty(details.seriesId) && TextUtils.isEmpty(details.seasonId)) {
            makeGone(moreEpisodesTextView)
        }
        else if (details.isSeriesEpisode || details.channelMode === ProgramType.EPG) {
            moreEpisodesTextView.setPaintFlags(moreEpisodesTextView.paintFlags or UNDERLINE_FLAG)
            moreEpisodesTextView.setText(StringResources.player_more_episodes)
            makeVisible(moreEpisodesTextView)
            moreEpisodesTextView.setOnClickListener { listener?.onEpisodesRequested() }
        }
        else {
            // In every other case the link needs both hasEpisodes and a season id.
            if (details.hasEpisodes && !TextUtils.isEmpty(details.seasonId)) {
                // afficher + d'épisodes
                moreEpisodesTextView.setPaintFlags(moreEpisodesTextView.paintFlags or UNDERLINE_FLAG)
                moreEpisodesTextView.setText(StringResources.player_more_episodes)
                makeVisible(moreEpisodesTextView)
                moreEpisodesTextView.setOnClickListener { listener?.onEpisodesRequested() }
            }
            else {
                makeGone(moreEpisodesTextView)
            }
        }
    }


    override fun unbind() {
        // Only the listener is dropped. The click handlers on the views stay attached, but they
        // call through listener?., so they become no-ops.
        listener = null
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * The text is assembled in a fixed order: description, synopsis, press review, then cast. A
     * separator goes before each part that follows non-empty text. checkLineCount is true for new
     * content and triggers a fresh measurement after layout.
     */
    private fun bindDescription(description: String?, synopsis: String?, press: String?, casting: String, checkLineCount: Boolean) {
        moreDescriptionAndCastingTextView.setPaintFlags(moreDescriptionAndCastingTextView.paintFlags or UNDERLINE_FLAG)
        // By default shows all texts
        descriptionAndCastingTextView.setMaxLines(Int.MAX_VALUE)
        descriptionAndCastingTextView.setEllipsize(null)

        var text = description ?: ""
        // append synopsis if any
        if (!TextUtils.isEmpty(synopsis)) {
            if (!TextUtils.isEmpty(text)) {
                text += itemView.context.getString(StringResources.description_separator)
            }
            text += itemView.context.getString(StringResources.description_synopsis, synopsis)
        }

        // append press if any
        if (!TextUtils.isEmpty(press)) {
            if (!TextUtils.isEmpty(text)) {
                text += itemView.context.getString(StringResources.description_separator)
            }
            text += itemView.context.getString(StringResources.description_press, press)
        }

        // append casting if any
        if (!TextUtils.isEmpty(casting)) {
            if (!TextUtils.isEmpty(text)) {
                text += itemView.context.getString(StringResources.description_separator)
            }
            text += casting
        }

        if (!TextUtils.isEmpty(text)) {
            descriptionAndCastingTextView.text = text.fromHtmlOrEmpty()
            if (checkLineCount) {
                // The state is reset for the new item, and the button is updated only after the
                // post, so its previous appearance stays until layout finishes.
                descriptionState = if (showFullSynopsis) { DescriptionState.SHOW_LESS } else { null }
                // Display text so that it may be layout to compute line count
                makeVisible(descriptionAndCastingTextView)
                // post delays the check until after the view is laid out, when lineCount reflects
                // the wrapped text. With a null state, five lines give SHOW_MORE (clipped) and two
                // lines give HIDDEN. A SHOW_LESS start stays expanded when the text is over three
                // lines and becomes HIDDEN otherwise.
                descriptionAndCastingTextView.post {
                    // Compute visible button if text exceeds 3 lines
                    if (descriptionState == null) {
                        descriptionState =
                            if (descriptionAndCastingTextView.lineCount > 3) DescriptionState.SHOW_MORE else DescriptionState.HIDDEN
                    } else if (descriptionState == DescriptionState.SHOW_LESS && descriptionAndCastingTextView.lineCount <= 3) {
                        descriptionState = DescriptionState.HIDDEN
                    }
                    updateMoreDescriptionButton()
                }
            } else {
                // For the same item, the stored state is applied again. SHOW_MORE clips to three
                // lines again, because maxLines was reset above.
                updateMoreDescriptionButton()
            }
            // A click toggles between SHOW_MORE and SHOW_LESS. When the state is HIDDEN or null,
            // the click is ignored.
            moreDescriptionAndCastingTextView.setOnClickListener {
                when (descriptionState) {
                    DescriptionState.SHOW_MORE -> {
                        descriptionState = DescriptionState.SHOW_LESS
                        updateMoreDescriptionButton()
                    }
                    DescriptionState.SHOW_LESS -> {
                        descriptionState = DescriptionState.SHOW_MORE
                        updateMoreDescriptionButton()
                    }
                    else -> {
                    }
                }
            }
        } else {
            makeGone(descriptionAndCastingTextView)
            // When there is no text at all, the row and its button are both hidden.
            descriptionState = DescriptionState.HIDDEN
            updateMoreDescriptionButton()
        }
    }

    /**
     * Both the button and the description view follow descriptionState. SHOW_MORE clips the text
     * to three lines with an ellipsis at the end, and SHOW_LESS removes the limit. Every branch
     * except null changes the button, and only SHOW_MORE and SHOW_LESS change the text view.
     */
    private fun updateMoreDescriptionButton() {
        when(descriptionState) {
            DescriptionState.SHOW_MORE -> {
                moreDescriptionAndCastingTextView.text = itemView.resources.getString(StringResources.description_show_more)
                moreDescriptionAndCastingTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,Drawables.ic_show_more, 0)
                makeVisible(moreDescriptionAndCastingTextView)
                descriptionAndCastingTextView.setMaxLines(3)
                descriptionAndCastingTextView.setEllipsize(TextUtils.TruncateAt.END)
            }
            DescriptionState.SHOW_LESS -> {
                moreDescriptionAndCastingTextView.text = itemView.resources.getString(StringResources.description_show_less)
                moreDescriptionAndCastingTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,Drawables.ic_show_less, 0)
                makeVisible(moreDescriptionAndCastingTextView)
                descriptionAndCastingTextView.setMaxLines(Int.MAX_VALUE)
                descriptionAndCastingTextView.setEllipsize(null)
            }
            DescriptionState.HIDDEN -> makeGone(moreDescriptionAndCastingTextView)
            else -> {
                // No change
            }
        }
    }
}
