package player.seasons

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extension.setBold
import app.extension.setNormal
import app.glide.R
import org.slf4j.LoggerFactory
import app.viewbinding.SeasonItemBinding
import com.dalrera.android.tv.gen8.model.Season

/**
 * Adapter for displaying seasons in a RecyclerView.
 *
 * This adapter manages the display and interaction for a list of [Season] items.
 * It allows selection of a season and provides a callback mechanism for season click events.
 *
 * @param context The context.
 * @param selectedSeason The initially selected season. If null and seasons list is not empty,
 *                       the first season is selected by default.
 * @param seasons The list of seasons to display.
 * @param seasonClickListener A listener for season click events.
 */
internal class SeasonAdapter(
    private val context: Context,
    private var selectedSeason: Season?,
    private var seasons: List<Season>,
    private var seasonClickListener: SeasonClickListener?
) :
    RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    companion object {
        private val log = LoggerFactory.getLogger(SeasonAdapter::class.java)
    }

    init {
        // With no selection passed, the first season becomes selected so one row is bold; an empty
        // list leaves the selection null and no row is bold.
        if (selectedSeason == null && seasons.isNotEmpty()) {
            selectedSeason = seasons[0]
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = SeasonItemBinding.inflate(inflater, parent, false)
        return SeasonViewHolder(binding)
    }

    /**
     * Sets a new list of seasons for the adapter.
     *
     * If the currently selected season is null and the new season list is not empty,
     * the first season in the list will be selected automatically.
     * The adapter's data set is then refreshed to reflect the changes.
     *
     * @param seasons The new list of seasons to be displayed.
     */
    fun setSeasons(seasons: List<Season>) {
        this.seasons = seasons
        // Only fills an empty selection; an existing one is kept even if the new list no longer
        // contains it, in which case no row is bold.
        if (selectedSeason == null && seasons.isNotEmpty()) {
            selectedSeason = seasons[0]
        }
        // Full refresh, since both the list and the selection may have changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return seasons.size
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        val season = seasons[position]
        holder.bind(season)
    }


    /**
     * A [RecyclerView.ViewHolder] for displaying a single season item in the list.
     *
     * This holder is responsible for managing the view of a season item, including
     * setting the season text and handling click events.
     *
     * @property binding The [SeasonItemBinding] instance for this view.
     */
    internal inner class SeasonViewHolder(private val binding: SeasonItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(season: Season) {
            binding.episodeToolbarDrawerItemTitle.text =
                String.format(
                    binding.root.resources.getString(R.string.season_title),
                    season.sequence.toString()
                )

            // Both branches are needed because holders are recycled: a row bound bold earlier must
            // be reset to normal.
            if (season == selectedSeason) {
                binding.episodeToolbarDrawerItemTitle.setBold()
            } else {
                binding.episodeToolbarDrawerItemTitle.setNormal()
            }

            // Rebinding replaces the listener, so a recycled view reports the season it now shows.
            itemView.setOnClickListener { view -> handleSeasonClick(season, view) }
        }

        private fun handleSeasonClick(season: Season, view: View) {
            // The adapter's own selection is not changed here; the bold row follows the new
            // selection only when a new adapter is built.
            seasonClickListener?.onSeasonClick(season)
        }
    }

    /**
     * Interface definition for a callback to be invoked when a season item is clicked.
     */
    internal interface SeasonClickListener {
        /**
         * Called when a season has been clicked.
         *
         * @param season The [Season] that was clicked.
         */
        fun onSeasonClick(season: Season)
    }
}
