/*
 * Slides a single in-app notification banner in from beyond the right screen edge and back out.
 * setNotification stores a NotificationBuilder, binds its texts, icons and click actions into the
 * view, and animates translationX. A main-thread handler then hides the banner after the builder's
 * durationMillis. hide reports the shown notification to an activity-scoped view model for
 * removal. The visible flag decides whether a new notification first slides the current one out,
 * and onPause, onDetach and onDestroyView reset the shared state.
 */
package com.welvelia.android.gen8.core.app.notification

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.activityhelper.ActivityHelper
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.Ids
import app.glide.R_dimen
import app.viewbinding.BadgeBinding
import notification.NotificationBuilder
import sheet.NoOpAnimatorListener
import ui.ColorUtil
import org.slf4j.LoggerFactory

class NotificationFragment : Fragment() {

    /**
     * Using the activity as owner means this fragment shares one view model instance with anything
     * else in the same activity that asks for it with the same factory.
     */
    private val viewModel: NotificationViewModel by viewModels(::requireActivity) { NotificationViewModel.factory }

    /**
     * Stays null until onViewCreated, so the animation and alignment calls made before then do
     * nothing.
     */
    private var notificationView: ConstraintLayout? = null

    /**
     * True from show until hide; setNotification reads it to choose between slide-out-then-show
     * and a direct show.
     */
    private var visible: Boolean = false
    private var notification: NotificationBuilder? = null
    /**
     * Carries the delayed hide callbacks; onPause and slideOutThenShow clear all of them so a
     * stale timer cannot hide a newer banner.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var _binding: BadgeBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, so anything that binds or clears
     * views needs a live view.
     */
    private val binding: BadgeBinding get() = _binding!!


    //region LifeCycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BadgeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onDetach() {
        super.onDetach()

        this.notification = null
        this.visible = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        alignToScreenEdge()
    }

    override fun onPause() {
        super.onPause()
        // Hiding before dropping callbacks leaves the banner off screen and still tells the view
        // model to remove the notification.
        if (visible) {
            hide()
        }
        handler.removeCallbacksAndMessages(null)
    }
    //endregion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        notificationView = view.findViewById(Ids.notification_layout)

        alignToScreenEdge()
    }

    /**
     * Does nothing without an attached fragment and a stored notification. Each call schedules its
     * own hide, and this method never cancels earlier timers itself.
     */
    fun show() {
        if (isAdded) {
            notification?.let {
                visible = true
                bindNotification()
                notificationView?.isClickable = true
                notificationView?.apply {
                    ObjectAnimator.ofFloat(this, "translationX", getVisibleTranslationX()).apply {
                        duration = 200
                        start()
                    }
                }
                handler.postDelayed({
                    hide()
                }, it.durationMillis)
            }
        }
    }

    fun isShown() = visible

    fun hide() {
        if (isAdded) {
            notification?.let {
                // Removal happens on every hide, including the timed one and the one from onPause.
                viewModel.removeNotification(it)
            }
            visible = false
            notificationView?.apply {
                ObjectAnimator.ofFloat(this, "translationX", getHiddenTranslationX()).apply {
                    duration = 200
                    start()
                }
            }
            notificationView?.isClickable = false
        }
    }

    /**
     * Cancels the pending hide, moves the current banner off screen in 200 ms, and only then calls
     * show, so the new content slides in fresh.
     */
    private fun slideOutThenShow() {
        if (isAdded) {
            handler.removeCallbacksAndMessages(null)
            notificationView?.isClickable = false
            notificationView?.let {
                ObjectAnimator.ofFloat(it, "translationX", getHiddenTranslationX()).apply {
                    duration = 200
                    start()
                    addListener(object : NoOpAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            show()
                        }
                    })
                }
            }
        }
    }

    fun setNotification(notificationModel: NotificationBuilder) {
        // clearViews nulls notification and hides every child view, so nothing from the previous
        // notification stays on screen. It uses binding, so this must be called while the view
        // exists.
        clearViews()
        this.notification = notificationModel
        if (visible) {
            slideOutThenShow()
        } else {
            show()
        }
    }

    /**
     * A resource id above 0 counts as present. Logo and background are only ever shown here,
     * relying on clearViews to hide them. With an action icon, the same actionId callback is
     * attached to the title, description and icon. Without one, all three listeners are cleared so
     * an old action cannot fire.
     */
    private fun bindNotification() {
        notification?.let {
            if (it.leftIconRes > 0) {
                binding.logoView.setImageResource(it.leftIconRes)
                binding.logoView.makeVisible()
            }
            if (it.leftIconBackgroundColorRes > 0) {
                binding.backgroundView.setImageResource(it.leftIconBackgroundColorRes)
                binding.backgroundView.makeVisible()
            }
            if (it.title.isNullOrEmpty()) {
                binding.textView.makeGone()
            } else {
                binding.textView.text = it.title
                binding.textView.makeVisible()
            }
            if (it.description.isNullOrEmpty()) {
                binding.tagView.makeGone()
            } else {
                binding.tagView.text = it.description
                binding.tagView.makeVisible()
            }
            if (it.actionIconRes > 0) {
                binding.iconView.setImageResource(it.actionIconRes)
                binding.iconView.makeVisible()
                binding.textView.setOnClickListener { _ ->
                    it.notificationListener?.onAction(it.actionId)
                }
                binding.tagView.setOnClickListener { _ ->
                    it.notificationListener?.onAction(it.actionId)
                }
                binding.iconView.setOnClickListener { _ ->
                    it.notificationListener?.onAction(it.actionId)
                }
            } else {
                binding.textView.setOnClickListener(null)
                binding.tagView.setOnClickListener(null)
                binding.iconView.setOnClickListener(null)
            }
        }
    }

    private fun clearViews() {
        notification = null
        binding.backgroundView.makeGone()
        binding.logoView.makeGone()
        binding.textView.makeGone()
        binding.tagView.makeGone()
        binding.iconView.makeGone()
    }

    /**
     * Target x offset so the banner's right edge sits at the screen's right edge, plus the side
     * navigation bar width on small or landscape screens. For example, landscape 1920x1080 with a
     * 126 px side bar and a 400 px notification_width gives 126 + 1920 - 400 = 1646; otherwise it
     * is 1920 - 400.
     */
    private fun getVisibleTranslationX(): Float {
        val screenSize = ActivityHelper.getScreenSize(requireContext())
        return if (ColorUtil.isSmallScreen(requireContext()) || screenSize.x > screenSize.y) {
            val resourceExt = requireActivity().resources
            if (ActivityHelper.isNavigationOnSide(resourceExt)) {
                ActivityHelper.getNavigationBarWidth(resourceExt)
            } else
                0
        } else {
            0
        } + screenSize.x - resources.getDimension(R_dimen.notification_width)
    }

    private fun getHiddenTranslationX(): Float {
        // 1.2 times the screen width puts the banner fully past the right edge, for example 1080
        // becomes 1296.
        return ActivityHelper.getScreenSize(requireContext()).x * 1.2f
    }

    private fun alignToScreenEdge() {
        // Sets the base x to the content origin, so the translationX values above are measured
        // from there.
        notificationView?.x = ActivityHelper.getContentOrigin(requireContext()).x.toFloat()
    }

    companion object {

        private var LOG = LoggerFactory.getLogger(NotificationFragment::class.java)
    }
}
