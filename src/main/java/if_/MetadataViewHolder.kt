/*
 * Fills one details row with description, year, type, rating icon, episode info and subtitle, and
 * manages a collapsible description. bind joins the description and casting text and passes the
 * result to setDescription. For non-grouped rows, setDescription waits for a post callback. After
 * layout, onDescriptionLaidOut picks a state from the line count, and updateDescriptionView
 * applies that state to the text and the toggle. The toggle then switches between SHOW_MORE and
 * SHOW_LESS. descriptionState lives as long as the holder, so a measured state carries over when
 * new text is bound.
 */
package if_

import android.text.TextUtils
import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.extension.fromHtmlOrEmpty
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.extension.setVisibleIfNotEmpty
import app.glide.StringResources
import app.viewbinding.PasswordResetCallback
import org.slf4j.LoggerFactory

class MetadataViewHolder(
    private val binding: PasswordResetCallback
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        private val LOG = LoggerFactory.getLogger(MetadataViewHolder::class.java)
    }

    /**
     * SHOW_MORE cuts the text to three lines, and the toggle offers more. SHOW_LESS shows the full
     * text, and the toggle offers less. HIDDEN means no toggle is shown.
     */
    private enum class DescriptionState {
        SHOW_MORE,
        SHOW_LESS,
        HIDDEN
    }

    data class Data(
        val description: String?,
        val year: String?,
        val type: String?,
        val castingInfo: String?,
        @DrawableRes val moralityLevelIconResId: Int?,
        val episodeInfo: String?,
        val subtitle: String?
    )

    /**
     * Null until the first measurement. updateDescriptionView returns early and changes nothing
     * while it is null.
     */
    private var descriptionState: DescriptionState? = null

    private fun setDescription(description: String, isGroupedPosters: Boolean) {
        // Removes any earlier truncation so the next line count measures the whole text.
        binding.recordFipDetailsMetadataViewDescription.maxLines = Integer.MAX_VALUE
        binding.recordFipDetailsMetadataViewDescription.ellipsize = null

        if (TextUtils.isEmpty(description)) {
            binding.recordFipDetailsMetadataViewDescription.makeGone()
            descriptionState = DescriptionState.HIDDEN
            updateDescriptionView()
            return
        }

        binding.recordFipDetailsMetadataViewDescription.text = description.fromHtmlOrEmpty()

        // Grouped rows show the full text and never get a toggle. descriptionState is left
        // unchanged here.
        if (isGroupedPosters) {
            binding.recordFipDetailsMetadataViewDescription.makeVisible()
            binding.recordFipDetailsMetadataViewDescriptionMore.makeGone()

        } else {
            // determine the behaviour according to the description lines count
            binding.recordFipDetailsMetadataViewDescription.makeInvisible()

            // post runs after the pending layout pass, so lineCount reflects the newly set text.
            binding.recordFipDetailsMetadataViewDescription.post {
                onDescriptionLaidOut()
            }
            // Registered again on each non-grouped call. onToggleClick ignores clicks while the
            // state is null or HIDDEN.
            binding.recordFipDetailsMetadataViewDescriptionMore.setOnClickListener(::onToggleClick)
        }
    }

    /**
     * Only a null or SHOW_LESS state is re-decided; SHOW_MORE and HIDDEN stay as they are. For
     * example, from null, 5 lines gives SHOW_MORE (cut to 3 lines with an ellipsis), while 3 lines
     * gives HIDDEN. An expanded SHOW_LESS text that now fits in 3 lines drops to HIDDEN.
     */
    private fun onDescriptionLaidOut() {
        when (descriptionState) {
            null -> {
                descriptionState = if (binding.recordFipDetailsMetadataViewDescription.lineCount <= 3) {
                    DescriptionState.HIDDEN
                } else {
                    DescriptionState.SHOW_MORE
                }
            }
            DescriptionState.SHOW_LESS -> {
                if (binding.recordFipDetailsMetadataViewDescription.lineCount <= 3) {
                    descriptionState = DescriptionState.HIDDEN
                }
            }
            else -> {
                // Nothing to do
            }
        }
        updateDescriptionView()
    }

    /**
     * Switches only between the two expandable states and refreshes the views at once, without
     * measuring again.
     */
    private fun onToggleClick(view: View) {
        when (descriptionState) {
            DescriptionState.SHOW_MORE -> {
                descriptionState = DescriptionState.SHOW_LESS
                updateDescriptionView()
            }
            DescriptionState.SHOW_LESS -> {
                descriptionState = DescriptionState.SHOW_MORE
                updateDescriptionView()
            }
            else -> {
                // Nothing to do
            }
        }
    }

    private fun updateDescriptionView() {
        val state = descriptionState ?: return
        // Update description
        when (state) {
            DescriptionState.SHOW_MORE -> {
                binding.recordFipDetailsMetadataViewDescriptionMore.text = itemView.resources.getString(app.glide.StringResources.showMoreText)
                binding.recordFipDetailsMetadataViewDescriptionMore.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    app.glide.Drawables.showMoreIcon,
                    0
                )
                binding.recordFipDetailsMetadataViewDescriptionMore.makeVisible()

                // Set the max lines and set truncation mode
                binding.recordFipDetailsMetadataViewDescription.maxLines = 3
                binding.recordFipDetailsMetadataViewDescription.ellipsize = TextUtils.TruncateAt.END
            }
            DescriptionState.SHOW_LESS -> {
                binding.recordFipDetailsMetadataViewDescriptionMore.text = itemView.resources.getString(app.glide.StringResources.showLessText)
                binding.recordFipDetailsMetadataViewDescriptionMore.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    app.glide.Drawables.showLessIcon,
                    0
                )
                binding.recordFipDetailsMetadataViewDescriptionMore.makeVisible()

                // Remove treatment to show all the description
                binding.recordFipDetailsMetadataViewDescription.maxLines = Integer.MAX_VALUE
                binding.recordFipDetailsMetadataViewDescription.ellipsize = null
            }
            DescriptionState.HIDDEN -> {
                binding.recordFipDetailsMetadataViewDescriptionMore.makeGone()
            }
        }
        // Show description
        binding.recordFipDetailsMetadataViewDescription.makeVisible()
    }

    /**
     * The separator is added only when both parts are non-empty. ("A", "B") gives A, separator, B;
     * (null, "B") gives just B. When the joined text is empty, both description views are hidden
     * and descriptionState is not touched.
     */
    fun bind(data: Data, isGroupedPosters: Boolean) {
        var combinedDescription = ""
        if (!TextUtils.isEmpty(data.description)) {
            combinedDescription += data.description
        }
        if (!TextUtils.isEmpty(data.castingInfo)) {
            if (!TextUtils.isEmpty(combinedDescription)) {
                combinedDescription += itemView.context.getString(StringResources.descriptionSeparator)
            }
            combinedDescription += data.castingInfo
        }

        if (!TextUtils.isEmpty(combinedDescription)) {
            // setDescription runs only when the joined string differs from the view's current
            // text, so rebinding the same text keeps the measured state and the toggle.
            if (combinedDescription != binding.recordFipDetailsMetadataViewDescription.text) {
                setDescription(combinedDescription, isGroupedPosters)
            }
        } else {
            binding.recordFipDetailsMetadataViewDescription.makeGone()
            binding.recordFipDetailsMetadataViewDescriptionMore.makeGone()
        }

        // Each plain text field is assigned directly, even when null, and its visibility is left
        // to setVisibleIfNotEmpty.
        binding.recordFipDetailsMetadataViewYear.text = data.year
        binding.recordFipDetailsMetadataViewYear.setVisibleIfNotEmpty()

        binding.recordFipDetailsMetadataViewType.text = data.type
        binding.recordFipDetailsMetadataViewType.setVisibleIfNotEmpty()

        // A null icon id hides the rating image. Otherwise the given resource is shown.
        if (data.moralityLevelIconResId != null) {
            binding.recordFipDetailsMetadataViewMoralityLevel.setImageResource(data.moralityLevelIconResId)
            binding.recordFipDetailsMetadataViewMoralityLevel.makeVisible()
        } else {
            binding.recordFipDetailsMetadataViewMoralityLevel.makeGone()
        }

        binding.recordFipDetailsMetadataViewEpisodeInfo.text = data.episodeInfo
        binding.recordFipDetailsMetadataViewEpisodeInfo.setVisibleIfNotEmpty()

        binding.recordFipDetailsMetadataViewSubtitle.text = data.subtitle
        binding.recordFipDetailsMetadataViewSubtitle.setVisibleIfNotEmpty()
    }

}
