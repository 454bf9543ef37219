/*
 * Shows the season header for a series detail screen: a season title that can open a picker, and a
 * switch that turns synopses on or off. In init, the switch is bound both ways to the synopsis
 * setting in ContentDetailViewModel. It is observed through the fragment's view lifecycle, and
 * each change the user makes is written back and sent to the SeasonPickerListener. bindSeasonState
 * draws the header for one SeasonState. When there are several seasons, choosing one from the
 * popup updates that state's selectedSeason in place. unbind must be called to remove the observer
 * and close any open popup.
 */
package app.broadcast.rail

import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.fragment.app.Fragment
import com.dalrera.android.tv.gen8.model.Season
import com.google.android.material.materialswitch.MaterialSwitch
import app.extension.makeGone
import app.extension.makeVisible
import org.slf4j.LoggerFactory
import resources.Attrs
import app.glide.Drawables
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.StringResources
import settings.SettingSwitchObserver
import app.detail.ContentDetailViewModel

class SeasonViewHolder(
    view: View,
    fragment: Fragment,
    private val contentDetailViewModel: ContentDetailViewModel,
    private val listener: SeasonPickerListener
) : DetailViewHolder(view) {

    /**
     * Empty and Loading only change the title text. ForSeries carries the season list, and its
     * selectedSeason is mutable so the popup can record the choice on the same object.
     */
    sealed class SeasonState {
        object Empty : SeasonState()
        object Loading : SeasonState()
        data class ForSeries(val seasons: List<Season>, var selectedSeason: Season?) : SeasonState()
    }

    private val titleView: TextView = view.findViewById(Ids.season_title)
    private val synopsisSwitch: MaterialSwitch = view.findViewById(Ids.show_synopsis_switch)
    private val seasonPopup: ListPopupWindow
    private val seasonObserver: SettingSwitchObserver

    /**
     * The observer keeps the switch in step with the stored setting. The checked listener sends
     * the user's change both to the view model and to the listener.
     */
    init {
        seasonObserver = SettingSwitchObserver(Ids.synopsis_setting, synopsisSwitch)
        seasonPopup = ListPopupWindow(itemView.context, null, Attrs.listPopupWindowStyle)
        contentDetailViewModel.getSettingLive(Ids.synopsis_setting)
            .observe(fragment.viewLifecycleOwner, seasonObserver)
        synopsisSwitch.setOnCheckedChangeListener { _, isChecked ->
            contentDetailViewModel.setSetting(Ids.synopsis_setting, isChecked)
            listener.onSynopsisChanged(isChecked)
        }
    }

    /**
     * A null state hides the title and switch completely. Any non-null state shows both, then sets
     * up the title for that state.
     */
    fun bindSeasonState(seasonState: SeasonState?) {
        if (null == seasonState) {
            titleView.makeGone()
            synopsisSwitch.makeGone()
        } else {
            titleView.makeVisible()
            synopsisSwitch.makeVisible()
            when (seasonState) {
                is SeasonState.Empty -> {
                    titleView.setText(StringResources.seasons_empty)
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                    // Clearing the click listener stops a recycled holder from still opening an
                    // old season popup.
                    titleView.setOnClickListener(null)
                }
                is SeasonState.Loading -> {
                    titleView.setText(StringResources.seasons_loading)
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                    titleView.setOnClickListener(null)
                }
                is SeasonState.ForSeries -> {
                    // If no season is selected, seasonText is null, so the title is set to null.
                    val seasonText = seasonState.selectedSeason?.let {
                        String.format(
                            itemView.context.getString(StringResources.season_title),
                            it.sequence.toString()
                        )
                    }
                    titleView.text = seasonText
                    // The dropdown arrow and popup are added only when there is more than one
                    // season. With a single season, the title shows no arrow and ignores taps.
                    if (seasonState.seasons.size > 1) {
                        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            Drawables.season_dropdown_arrow,
                            0,
                            0,
                            0
                        )
                        seasonPopup.anchorView = titleView
                        // Each popup row uses the same season_title format as the header. For
                        // example, seasons with sequences 1, 2 and 3 give three rows, and tapping
                        // row index 1 selects the season with sequence 2.
                        val items = seasonState.seasons.map { season ->
                            String.format(
                                itemView.context.getString(StringResources.season_title),
                                season.sequence.toString()
                            )
                        }
                        val adapter = ArrayAdapter(
                            itemView.context,
                            LayoutResources.item_season_popup,
                            items
                        )
                        seasonPopup.setAdapter(adapter)
                        seasonPopup.setOnItemClickListener { _, _, i, _ ->
                            val selectedSeason = seasonState.seasons[i]
                            // Writing into seasonState changes the state object the caller passed
                            // in, so binding it again later still shows this choice.
                            seasonState.selectedSeason = selectedSeason
                            titleView.text = String.format(
                                itemView.context.getString(StringResources.season_title),
                                selectedSeason.sequence.toString()
                            )
                            listener.onSeasonSelected(selectedSeason)
                            seasonPopup.dismiss()
                        }
                        titleView.setOnClickListener { seasonPopup.show() }
                    } else {
                        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        titleView.setOnClickListener(null)
                    }
                }
            }
        }
    }

    /**
     * Removes the same observer that init added and closes the popup, so neither outlives the
     * bound item.
     */
    override fun unbind() {
        contentDetailViewModel.getSettingLive(Ids.synopsis_setting)
            .removeObserver(seasonObserver)
        seasonPopup.dismiss()
    }

    interface SeasonPickerListener {
        fun onSeasonSelected(season: Season)
        fun onSynopsisChanged(isChecked: Boolean)
    }

    companion object {
        private val logger = LoggerFactory.getLogger(SeasonViewHolder::class.java)
    }
}
