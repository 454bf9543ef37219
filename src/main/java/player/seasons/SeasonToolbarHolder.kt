package player.seasons

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.glide.R
import app.guide2.Releasable
import org.slf4j.LoggerFactory
import app.viewbinding.SeasonToolbarBinding
import com.dalrera.android.tv.gen8.model.Season
import com.google.android.material.materialswitch.MaterialSwitch

/**
 * ViewHolder for the season toolbar that includes a drawer for season selection.
 *
 * This class manages the UI and interactions for the season toolbar, which displays
 * the current season and allows the user to open a drawer to select a different season
 * or toggle the synopsis display.
 *
 * @property binding The [SeasonToolbarBinding] instance for this view.
 * @property toolbarDrawerListener The listener for season changes.
 */
internal class SeasonToolbarHolder(
    private val binding: SeasonToolbarBinding,
    private var toolbarDrawerListener: ToolbarDrawerListener?
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener,
    SeasonAdapter.SeasonClickListener {

    /**
     * Records whether the elevation was already visible before the drawer opened, so collapsing
     * restores that state instead of always hiding it.
     */
    private var elevationShown = false
    private var seasons: List<Season> = listOf()
    private var selectedSeason: Season? = null

    companion object {
        private val log = LoggerFactory.getLogger(SeasonToolbarHolder::class.java)
    }

    init {
        // Hidden until setSeasons is first called; invisible keeps its layout space.
        binding.episodeToolbarSeason.makeInvisible()
        binding.episodeToolbarSeason.setOnClickListener(this)
        // Blur clicks go through onClick, which closes an open drawer.
        binding.episodeToolbarDrawerBlur.setOnClickListener(this)
        binding.episodeToolbarDrawerBlur.background =
            ContextCompat.getDrawable(binding.root.context, R.drawable.episode_toolbar_drawer_blur_background)
        binding.episodeToolbarDrawerRecycler.layoutManager = LinearLayoutManager(binding.root.context)
        binding.episodeToolbarDrawerRecycler.isNestedScrollingEnabled = true
    }

    /**
     * Enables or disables the synopsis toggle switch.
     *
     * @param enabled True to enable the switch, false to disable it.
     */
    private fun setSynopsisEnabled(enabled: Boolean) {
        binding.episodeToolbarShowSynopsis.isEnabled = enabled
    }


    /**
     * Animates the fade-out of the blur view and hides it.
     *
     * This gives a smooth visual effect when closing the season drawer.
     */
    private fun fadeOutBlur() {
        // Alpha is reset first, so the fade always runs the full 1 to 0 range over 150 ms.
        binding.episodeToolbarDrawerBlur.alpha = 1f
        binding.episodeToolbarDrawerBlur.animate().alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Made gone only after the fade, so the overlay stays on screen while fading
                    // and then stops taking clicks.
                    binding.episodeToolbarDrawerBlur.makeGone()
                }
            })
            .setDuration(150)
    }

    /**
     * Collapses the season selection drawer.
     *
     * This involves sliding up the drawer, hiding the blur effect, hiding the elevation
     * if it was not shown before the drawer opened, and re-enabling the synopsis switch.
     */
    private fun collapseDrawer() {
        slideUpDrawer()
        fadeOutBlur()
        // Hides the elevation only if expandDrawer turned it on.
        if (!elevationShown) {
            binding.episodeToolbarElevation.makeGone()
        }
        setSynopsisEnabled(true)
    }

    /**
     * Checks if the season selection drawer is currently visible.
     *
     * @return True if the drawer is visible, false otherwise.
     */
    private fun isDrawerVisible(): Boolean {
        return binding.episodeToolbarDrawerRecycler.visibility == View.VISIBLE
    }

    /**
     * Releases the adapter from the drawer RecyclerView.
     *
     * If the adapter is [Releasable], its `release()` method is called.
     * The adapter of the drawer RecyclerView is then set to null to free resources.
     */
    private fun releaseAdapter() {
        val adapter = binding.episodeToolbarDrawerRecycler.adapter
        if (adapter is Releasable) {
            adapter.release()
        }
        binding.episodeToolbarDrawerRecycler.adapter = null
    }


    /**
     * Sets the width of the season selection drawer.
     *
     * @param width The dimension resource of the new width.
     */
    private fun setDrawerWidth(@DimenRes width: Int) {
        binding.episodeToolbarDrawerRecycler.layoutParams.width =
            binding.root.context.resources.getDimensionPixelSize(width)
    }

    /**
     * Animates the fade-in of the blur view and makes it visible.
     *
     * This gives a smooth visual effect when opening the season drawer.
     */
    private fun fadeInBlur() {
        binding.episodeToolbarDrawerBlur.alpha = 0f
        binding.episodeToolbarDrawerBlur.makeVisible()
        // A view reuses one property animator, so clearing the listener stops fadeOutBlur's end
        // callback from hiding the blur after this fade-in.
        binding.episodeToolbarDrawerBlur.animate().alpha(1f)
            .setListener(null)
            .setDuration(150)
    }

    /**
     * Expands the season selection drawer.
     *
     * This involves setting its width, showing any necessary elevation, sliding down the drawer,
     * and fading in the blur effect.
     */
    private fun expandDrawer() {
        // Must be read before the elevation is made visible below; otherwise it would always be
        // true and collapsing would never hide the elevation.
        elevationShown = binding.episodeToolbarElevation.visibility == View.VISIBLE
        setDrawerWidth(R.dimen.episode_toolbar_drawer_width)
        if (!elevationShown) {
            binding.episodeToolbarElevation.makeVisible()
        }
        slideDownDrawer()
        fadeInBlur()
    }

    /**
     * Shows the season selection drawer.
     *
     * This method is called when the user clicks on the season selection button.
     * It checks if there are multiple seasons before attempting to show the drawer.
     */
    private fun showSeasonDrawer() {
        // With one season or none there is nothing to choose, so the click does nothing.
        if (seasons.size > 1) {
            // A new adapter for each opening, so the bold row matches the current selection;
            // slideUpDrawer releases it.
            val adapter = SeasonAdapter(binding.root.context, selectedSeason, seasons, this)
            binding.episodeToolbarDrawerRecycler.adapter = adapter
            expandDrawer()
            // Disabled while the drawer is open; collapseDrawer re-enables it.
            setSynopsisEnabled(false)
        }
    }

    /**
     * Animates the drawer sliding down into view.
     * After the animation completes, it makes the drawer elevations visible.
     */
    private fun slideDownDrawer() {
        binding.episodeToolbarDrawerRecycler.makeVisible()
        // Starts one drawer height above its resting place and slides to 0 over 250 ms; a 400 px
        // drawer starts at -400. A view not yet laid out has height 0, so it appears without
        // sliding.
        binding.episodeToolbarDrawerRecycler.translationY =
            -binding.episodeToolbarDrawerRecycler.height.toFloat()
        binding.episodeToolbarDrawerRecycler.animate().translationY(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Drawer elevations appear only once the slide has finished.
                    binding.episodeToolbarDrawerRecyclerElevations.makeVisible()
                }
            })
            .setDuration(250)
    }

    /**
     * Animates the drawer sliding up and out of view.
     * After the animation completes, it makes drawer recycler view gone and releases the adapter.
     */
    private fun slideUpDrawer() {
        // Elevations are hidden at once, before the slide starts.
        binding.episodeToolbarDrawerRecyclerElevations.makeGone()
        binding.episodeToolbarDrawerRecycler.animate()
            .translationY(-binding.episodeToolbarDrawerRecycler.height.toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding.episodeToolbarDrawerRecycler.makeGone()
                    // The adapter is detached only after the slide ends, so rows stay visible
                    // while moving out.
                    releaseAdapter()
                }
            })
            .setDuration(250)
    }

    /**
     * Callback when a season is clicked from the drawer.
     *
     * Updates the selected season, updates the title view, notifies the listener about the change,
     * and collapses the drawer.
     *
     * @param season The selected season.
     */
    override fun onSeasonClick(season: Season) {
        // Picking the already selected season only closes the drawer; the listener fires only on a
        // real change.
        if (selectedSeason != season) {
            selectedSeason = season
            binding.episodeToolbarSeasonTitle.text = String.format(
                binding.root.resources.getString(R.string.season_title),
                season.sequence.toString()
            )
            toolbarDrawerListener?.onSeasonChanged(season)
        }
        collapseDrawer()
    }

    /**
     * Returns the show synopsis switch.
     *
     * @return The [MaterialSwitch] instance for the synopsis toggle.
     */
    internal fun getShowSynopsisSwitch(): MaterialSwitch = binding.episodeToolbarShowSynopsis

    /**
     * Handles click events on the views within the holder.
     *
     * If the drawer is visible, clicking on any part of the holder will collapse the drawer.
     * If the season button is clicked, it shows the season selection drawer.
     * Otherwise the drawer is collapsed.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        // Any click while the drawer is open closes it, including a click on the season button.
        if (isDrawerVisible()) {
            collapseDrawer()
        } else if (v.id == R.id.episode_toolbar_season) {
            showSeasonDrawer()
        } else {
            // Reached by blur clicks while the drawer is closed.
            collapseDrawer()
        }
    }

    /**
     * Sets the list of seasons for this holder.
     *
     * Updates the season button, the drawer's adapter, and the selected season if not already set.
     *
     * @param seasons The list of seasons to display.
     */
    internal fun setSeasons(seasons: List<Season>) {
        // The button is shown even for a single season; only its background and icon depend on the
        // count.
        binding.episodeToolbarSeason.makeVisible()
        this.seasons = seasons
        // show drawer associated with the Season switch button only when seasons is greater than 1
        if (seasons.size > 1) {
            binding.episodeToolbarSeason.setBackgroundResource(R.drawable.episode_toolbar_season_background)
            binding.episodeToolbarSeasonIcon.makeVisible()
        } else {
            binding.episodeToolbarSeason.background = null
            binding.episodeToolbarSeasonIcon.makeGone()
        }

        (binding.episodeToolbarDrawerRecycler.adapter as? SeasonAdapter)?.setSeasons(seasons)

        // Select the first season by default if no season is selected
        if (selectedSeason == null) {
            // An empty list leaves the selection null and the title unchanged.
            selectedSeason = this.seasons.firstOrNull()
            selectedSeason?.let {
                binding.episodeToolbarSeasonTitle.text =
                    String.format(
                        binding.root.resources.getString(R.string.season_title),
                        it.sequence.toString()
                    )
            }
        }
    }

    /**
     * Sets the currently selected season.
     *
     * Updates the season text view to show the selected season.
     *
     * @param season The currently selected season to display.
     */
    public fun setSelectedSeason(season: Season) {
        // Not checked against the stored seasons list; the title updates regardless.
        selectedSeason = season
        season.let {
            binding.episodeToolbarSeasonTitle.text =
                String.format(
                    binding.root.resources.getString(R.string.season_title),
                    it.sequence.toString()
                )
        }
    }

    /**
     * Sets the visibility of the elevation view.
     *
     * @param visible True to show the elevation view, false to hide it.
     */
    public fun setElevationVisible(visible: Boolean) {
        if (visible) {
            binding.episodeToolbarElevation.makeVisible()
        } else {
            binding.episodeToolbarElevation.makeGone()
        }
    }

    /**
     * Interface definition for a callback to be invoked when the selected season changes.
     */
    interface ToolbarDrawerListener {
        /**
         * Called when the selected season has been changed by the user.
         *
         * @param season The newly selected [Season].
         */
        fun onSeasonChanged(season: Season)
    }


}
