/*
 * Displays a rating as a row of icons, one item per point of the source's scale. Each item shows a
 * full, half or empty icon: the rating is rounded to the nearest half and the item's position is
 * subtracted. The full and half icon sets are chosen per RatingSource.
 */
package app.notation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.deeplink2.RatingSource
import app.glide.Drawables
import org.slf4j.LoggerFactory
import app.viewbinding.NotationItemBinding

class NotationAdapter(
    private val notationType: RatingSource,
    private val notation: Float
) : RecyclerView.Adapter<NotationViewHolder>() {
    companion object {
        private val logger = LoggerFactory.getLogger(NotationAdapter::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotationViewHolder {
        return NotationViewHolder(NotationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount() = notationType.maxNotation

    override fun onBindViewHolder(holder: NotationViewHolder, position: Int) {
        // Rating rounded to the nearest half point, relative to this item
        val convertedRating = Math.round(notation * 2) / 2f - position

        holder.setIconResource(
            when {
                convertedRating >= 1 -> fullIconRes(notationType)
                convertedRating >= .5f -> halfIconRes(notationType)
                else -> Drawables.notationEmpty
            }
        )
    }

    @DrawableRes
    private fun fullIconRes(notationType: RatingSource): Int {
        // The when has no else branch, so a new RatingSource value needs a case here and in
        // halfIconRes.
        return when (notationType) {
            RatingSource.Telecable -> Drawables.notationTelecableFull
            RatingSource.AlloCine -> Drawables.notationAlloCineFull
        }
    }

    @DrawableRes
    private fun halfIconRes(notationType: RatingSource): Int {
        return when (notationType) {
            RatingSource.Telecable -> Drawables.notationTelecableHalf
            RatingSource.AlloCine -> Drawables.notationAlloCineHalf
        }
    }
}
