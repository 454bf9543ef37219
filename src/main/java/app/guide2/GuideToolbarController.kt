package app.guide2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.activityhelper.ThemeAttributes
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.Drawables
import app.glide.Ids
import app.glide.NotificationIconRes
import app.glide.R_dimen
import app.glide.StringResources
import app.viewbinding.GuideToolbarBinding
import com.dalrera.android.tv.live.model.ChannelThematic
import java.util.Calendar

/**
 * Controller class handling the guide toolbar
 */
class GuideToolbarController(private val binding: GuideToolbarBinding, private var onToolbarDrawerChangedListener: GuideToolbarListener?):
    View.OnClickListener, ThematicAdapter.ThematicClickListener, DayAdapter.DayClickListener, HourAdapter.HourClickListener {

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(GuideToolbarController::class.java)
    }

    private var previousLabel: String

    /**
     * Selected thematic
     */
    private var thematic: ChannelThematic? = null

    /**
     * Calendar used to set time selection
     */
    private val calendar = Calendar.getInstance()

    /**
     * List of thematics for guide
     */
    private var thematics = listOf<ChannelThematic>()

    /**
     * Whether the toolbar elevation was visible before the drawer was opened
     */
    private var elevationShown: Boolean = false;

    /**
     * Every method except onThematicChanged has an empty default, so listeners override only what
     * they need.
     */
    interface GuideToolbarListener {

        /**
         * Called when user selected a new thematic
         * @param thematic The thematic selected
         */
        fun onThematicChanged(thematic: ChannelThematic)

        /**
         * Called when user selected a new day
         * @param day The day selected in milliseconds
         */
        fun onDayChanged(day: Long) {

        }

        /**
         * Called when user toggled the "Next" mode
         * @param next True is "Next" is enabled
         */
        fun onNextToggled(next: Boolean) {

        }

        /**
         * Called when user clicks on toolbar (this click is never consumed by controller).
         */
        fun onToolbarClicked() {}
    }

    init {

        // This default stays in use until setPreviousLabel replaces it.
        previousLabel = binding.root.context.getString(StringResources.g1_guide_toolbar_previous)

        // Handle click on blur
        binding.guideToolbarDrawerBlur.setOnClickListener(this)
        binding.guideToolbarDrawerBlur.background = ContextCompat.getDrawable(binding.root.context, Drawables.guide_toolbar_drawer_blur_background)

        // Setup drawer
        binding.guideToolbarDrawerRecycler.layoutManager = LinearLayoutManager(binding.root.context)
        binding.guideToolbarDrawerRecycler.isNestedScrollingEnabled = true
    }

    enum class ToolbarMode {

        /**
         * Only thematic selector is visible
         */
        ONLY_THEMATIC,

        /**
         * Thematic selector and next / previous toggle is visible
         */
        THEMATIC_AND_NEXT,

        /**
         * Thematic selector and calendar are visible
         */
        THEMATIC_AND_CALENDAR
    }

    /**
     * Set the toolbar mode
     * @param type The mode to set
     */
    fun setToolbarMode(type: ToolbarMode) {

        // The drawer is closed first, so none stays open for a control this mode may hide.
        if (isDrawerVisible()) {
            closeDrawer()
        }

        when (type) {

            // Listeners are removed from hidden controls, so each mode's click handling matches
            // what is shown.
            ToolbarMode.ONLY_THEMATIC -> {
                // Only thematic selector is visible
                binding.guideToolbarThematic.setOnClickListener(this)
                binding.guideToolbarNextText.setOnClickListener(null)
                binding.guideToolbarDayIcon.setOnClickListener(null)
                binding.guideToolbarHourIcon.setOnClickListener(null)

                makeVisible(binding.guideToolbarThematic)
                makeGone(binding.guideToolbarNextText)
                makeGone(binding.guideToolbarDayIcon)
                makeGone(binding.guideToolbarHourIcon)
            }

            ToolbarMode.THEMATIC_AND_NEXT -> {
                // Thematic selector and next / previous toggle is visible
                binding.guideToolbarThematic.setOnClickListener(this)
                binding.guideToolbarNextText.setOnClickListener(this)
                binding.guideToolbarDayIcon.setOnClickListener(null)
                binding.guideToolbarHourIcon.setOnClickListener(null)

                makeVisible(binding.guideToolbarThematic)
                makeVisible(binding.guideToolbarNextText)
                makeGone(binding.guideToolbarDayIcon)
                makeGone(binding.guideToolbarHourIcon)
            }

            ToolbarMode.THEMATIC_AND_CALENDAR -> {
                // Thematic selector and calendar are visible
                binding.guideToolbarThematic.setOnClickListener(this)
                binding.guideToolbarDayIcon.setOnClickListener(this)
                binding.guideToolbarHourIcon.setOnClickListener(this)
                binding.guideToolbarNextText.setOnClickListener(null)

                makeVisible(binding.guideToolbarThematic)
                makeGone(binding.guideToolbarNextText)
                makeVisible(binding.guideToolbarDayIcon)
                makeVisible(binding.guideToolbarHourIcon)
            }
        }
    }

    /**
     * Set thematic
     */
    fun setThematic(thematic: ChannelThematic) {

        // Set thematic
        this.thematic = thematic
        binding.guideToolbarThematicText.text = thematic.name
    }

    /**
     * Set thematics
     * @param thematics The thematics to set
     */
    fun setThematics(thematics: List<ChannelThematic>) {
        this.thematics = thematics

        // Only an open thematic drawer is refreshed. Otherwise showThematicList builds its adapter
        // from the stored list.
        val adapter = binding.guideToolbarDrawerRecycler.adapter
        if (adapter is ThematicAdapter) {
            adapter.setThematics(thematics)
        }

        // A first thematic is picked only while none is selected. An empty list leaves the
        // selection null and the text empty.
        if (thematic == null) {
            // Set the first or null
            this.thematic = thematics.firstOrNull()

            // Set thematic
            binding.guideToolbarThematicText.text = thematic?.name
        }

    }

    /**
     * Set next selected
     * @param selected True to set as selected, false otherwise
     */
    fun setNextSelected(selected: Boolean) {
        binding.guideToolbarNextText.isSelected = selected

        if (selected) {
            binding.guideToolbarNextText.text = this.previousLabel
            binding.guideToolbarNextText.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.ic_guide_toolbar_previous, 0)
        } else {
            binding.guideToolbarNextText.setText(StringResources.g1_guide_toolbar_next)
            binding.guideToolbarNextText.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.ic_guide_toolbar_next, 0)
        }
    }

    /**
     * Set previous "label"
     * @param previousLabel The label to set
     * @param selected True if is selected, false otherwise
     */
    fun setPreviousLabel(previousLabel: String, selected: Boolean) {
        // The label is always stored. When not selected, it is shown on the next
        // setNextSelected(true).
        this.previousLabel = previousLabel
        if (selected) {
            binding.guideToolbarNextText.text = previousLabel
        }
    }

    /**
     * Set toolbar elevation visible or invisible
     * @param visible Set visible
     */
    fun setElevationVisible(visible: Boolean) {

        if (visible) {
            makeVisible(binding.guideToolbarElevation)
        } else {
            makeGone(binding.guideToolbarElevation)
        }
    }

    /**
     * The listener is told of every click first, even one that only closes the drawer. While the
     * drawer is open, any click just closes it. Clicking another control opens nothing until a
     * second click.
     */
    override fun onClick(view: View) {

        onToolbarDrawerChangedListener?.onToolbarClicked()

        if (isDrawerVisible()) {
            // Close drawer
            closeDrawer()
        } else {

            // Process click on toolbar
            when (view.id) {

                Ids.guide_toolbar_thematic   -> showThematicList()
                Ids.guide_toolbar_next_text   -> toggleNextMode()
                Ids.guide_toolbar_day_icon   -> showDaySelector()
                Ids.guide_toolbar_hour_icon -> showHourSelector()
                else          -> {
                    // Unknown view, close drawer
                    closeDrawer()
                }
            }
        }
    }

    /**
     * The hour is reported through onDayChanged as a full timestamp. The shared calendar makes the
     * next day or hour drawer open at this time.
     */
    override fun onHourSelected(hour: Long) {

        // Update the calendar
        calendar.timeInMillis = hour

        // Dispatch
        onToolbarDrawerChangedListener?.onDayChanged(hour)

        // Close drawer
        closeDrawer()
    }

    /**
     * Storing the day in the shared calendar makes the next day or hour drawer open at this day.
     */
    override fun onDaySelected(day: Long) {

        // Update the calendar
        calendar.timeInMillis = day

        // Dispatch
        onToolbarDrawerChangedListener?.onDayChanged(day)

        // Close drawer
        closeDrawer()
    }

    override fun onThematicSelected(thematic: ChannelThematic) {

        // Dispatch if the thematic is different
        if (this.thematic != thematic) {

            this.thematic = thematic

            // Set thematic
            binding.guideToolbarThematicText.text = thematic.name

            // Dispatch
            onToolbarDrawerChangedListener?.onThematicChanged(thematic)
        }

        // Close drawer
        closeDrawer()
    }

    //
    // Private methods
    //

    /**
     * Toggle next
     */
    private fun toggleNextMode() {
        // The view's selected state is the only record of "Next" mode. setNextSelected keeps it in
        // step.
        val isSelected = !binding.guideToolbarNextText.isSelected
        setNextSelected(isSelected)

        // Dispatch
        onToolbarDrawerChangedListener?.onNextToggled(isSelected)
    }

    /**
     * Tint day icon
     * @param selected Should select icon
     */
    private fun tintDayIcon(selected: Boolean) {
        val primaryColor = ThemeAttributes.getThemeColor(binding.root.context, android.R.attr.colorPrimary)
        val unselectedColor = ContextCompat.getColor(binding.root.context, NotificationIconRes.guide_toolbar_unselected_color)
        val tint = if (selected) primaryColor else unselectedColor
        binding.guideToolbarDayIcon.setColorFilter(tint)
    }

    /**
     * Tint hour icon
     * @param selected Should select icon
     */
    private fun tintHourIcon(selected: Boolean) {
        val primaryColor = ThemeAttributes.getThemeColor(binding.root.context, android.R.attr.colorPrimary)
        val unselectedColor = ContextCompat.getColor(binding.root.context, NotificationIconRes.guide_toolbar_unselected_color)
        val tint = if (selected) primaryColor else unselectedColor
        binding.guideToolbarHourIcon.setColorFilter(tint)
    }

    /**
     * Tint thematic icon and label
     * @param selected Should select icon
     */
    private fun tintThematicLabel(selected: Boolean) {
        val primaryColor = ThemeAttributes.getThemeColor(binding.root.context, android.R.attr.colorPrimary)
        val unselectedColor = ContextCompat.getColor(binding.root.context, NotificationIconRes.guide_toolbar_unselected_color)
        val tint = if (selected) primaryColor else unselectedColor
        binding.guideToolbarThematicIcon.setColorFilter(tint)
        binding.guideToolbarThematicText.setTextColor(tint)
    }

    /**
     * Animate blur out
     */
    private fun fadeOutBlur() {
        // Starting from full opacity keeps the fade length fixed even if a fade-in was still
        // running.
        binding.guideToolbarDrawerBlur.alpha = 1f
        binding.guideToolbarDrawerBlur.animate()
            .alpha(0f)
            .setListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    makeGone(binding.guideToolbarDrawerBlur)
                }
            })
            .setDuration(150)
    }

    /**
     * Animate blur in
     */
    private fun fadeInBlur() {
        binding.guideToolbarDrawerBlur.alpha = 0f
        makeVisible(binding.guideToolbarDrawerBlur)
        // Clearing the listener matters because a ViewPropertyAnimator keeps its listener across
        // animate() calls. Otherwise the one left by fadeOutBlur would run at the end of this
        // fade-in and make the blur gone again.
        binding.guideToolbarDrawerBlur.animate()
            .alpha(1f)
            .setListener(null)
            .setDuration(150)
    }

    /**
     * Open drawer
     */
    private fun showDrawer() {

        makeVisible(binding.guideToolbarDrawerRecycler)

        // The drawer starts one full height above its place and slides down to 0.
        binding.guideToolbarDrawerRecycler.translationY = -binding.guideToolbarDrawerRecycler.height.toFloat()
        // Replacing the listener also drops the one set by hideDrawer. An open that interrupts a
        // close therefore does not later hide the recycler or clear the adapter just set.
        binding.guideToolbarDrawerRecycler.animate()
            .translationY(0f)
            .setListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The drawer elevations appear only once the slide-in has finished. hideDrawer
                    // hides them before sliding out.
                    makeVisible(binding.guideToolbarDrawerRecyclerElevations)
                }
            })
            .setDuration(250)
    }

    /**
     * Close drawer
     */
    private fun hideDrawer() {

        // Hide drawer elevations
        makeGone(binding.guideToolbarDrawerRecyclerElevations)

        // The adapter is cleared only when the slide-up ends, so the old items stay visible while
        // the drawer moves out of view.
        binding.guideToolbarDrawerRecycler.animate()
            .translationY(-binding.guideToolbarDrawerRecycler.height.toFloat())
            .setListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    makeGone(binding.guideToolbarDrawerRecycler)
                    clearAdapter()
                }
            })
            .setDuration(250)
    }

    /**
     * Close drawer menu
     */
    private fun closeDrawer() {

        hideDrawer()

        // Hide blur
        fadeOutBlur()

        // Revert to the default elevation state
        if (!elevationShown) {
            makeGone(binding.guideToolbarElevation)
        }

        // Tint day / time icons / next label (revert tint)
        tintThematicLabel(true)
        tintDayIcon(true)
        tintHourIcon(true)
    }

    /**
     * @return True is drawer is visible, false otherwise
     */
    private fun isDrawerVisible() : Boolean {
        // Visibility stays VISIBLE until the hide animation ends, so the drawer still counts as
        // open while it is closing.
        return binding.guideToolbarDrawerRecycler.visibility == View.VISIBLE
    }

    /**
     * Clear the recycler view adapter
     */
    private fun clearAdapter() {

        // Adapters that hold resources release them before being detached.
        val adapter = binding.guideToolbarDrawerRecycler.adapter
        if (adapter is Releasable) {
            adapter.release()
        }

        binding.guideToolbarDrawerRecycler.adapter = null
    }

    /**
     * Constraints are cloned from the current root layout, so only the drawer's horizontal bias
     * changes. 0 aligns it to the start for thematics, 1 to the end for the calendar.
     */
    private fun setDrawerBias(bias: Float) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.root)
        constraintSet.setHorizontalBias(binding.guideToolbarDrawerRecycler.id, bias)
        constraintSet.applyTo(binding.root)
    }

    /**
     * Only the width value is written here. The new size applies on the drawer's next layout pass.
     */
    private fun setDrawerWidth(@DimenRes width: Int) {
        // Apply width from dimension resource
        binding.guideToolbarDrawerRecycler.layoutParams.width = binding.root.context.resources.getDimensionPixelSize(width)
    }

    /**
     * Calendar drawer opens at the end side, so the day icon keeps the primary tint while the
     * others are dimmed.
     */
    private fun showDaySelector() {

        // Set the adapter
        binding.guideToolbarDrawerRecycler.adapter = DayAdapter(binding.root.context, calendar.timeInMillis, this)

        // Show drawer
        showCalendarDrawer()

        // Tint hour icon and next label as unselected
        tintThematicLabel(false)
        tintHourIcon(false)
    }

    private fun showHourSelector() {

        // Set the adapter
        binding.guideToolbarDrawerRecycler.adapter = HourAdapter(calendar.timeInMillis, this)

        // Show drawer
        showCalendarDrawer()

        // Tint day icon and next label as unselected
        tintThematicLabel(false)
        tintDayIcon(false)
    }

    /**
     * Both show*Drawer methods save elevation state before changing it, so closeDrawer can restore
     * it.
     */
    private fun showThematicDrawer() {

        // Save current elevation state
        elevationShown = binding.guideToolbarElevation.visibility == View.VISIBLE

        // Set drawer layout constraints and dimension
        setDrawerBias(0f)
        setDrawerWidth(R_dimen.g1_guide_toolbar_drawer_width)

        // Show elevation user clicked on
        if (!elevationShown) {
            makeVisible(binding.guideToolbarElevation)
        }

        // Show drawer
        showDrawer()

        // Show blur
        fadeInBlur()
    }

    private fun showCalendarDrawer() {

        // Save current elevation state
        elevationShown = binding.guideToolbarElevation.visibility == View.VISIBLE

        // Set drawer layout constraints and dimension
        setDrawerBias(1f)
        setDrawerWidth(R_dimen.g1_guide_toolbar_calendar_drawer_width)

        // Show elevation user clicked on
        if (!elevationShown) {
            makeVisible(binding.guideToolbarElevation)
        }

        // Show drawer
        showDrawer()

        // Show blur
        fadeInBlur()
    }

    /**
     * The adapter gets the current selection and the stored list, so the drawer reflects the
     * latest setThematics.
     */
    private fun showThematicList() {

        // Set the adapter
        binding.guideToolbarDrawerRecycler.adapter = ThematicAdapter(binding.root.context, thematic, thematics, this)

        // Show drawer
        showThematicDrawer()

        // Tint day / time icons
        tintDayIcon(false)
        tintHourIcon(false)
    }
}
