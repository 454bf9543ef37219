/*
 * Keeps the AppBarLayout scrolling-view layout for its child and also makes every sibling
 * FrameLayout a dependency, so that vertical nested scrolls of the child can animate those
 * FrameLayouts out (content scrolled forward) or back in (scrolled back). The scroll hook hands
 * each dependency to hide or show. Those first ask isHideSkipped or isShowSkipped, then cancel any
 * running animation and start a 200 ms scale-and-fade. A weak per-view state map, shared with the
 * two listeners, records whether a view is hiding or showing and is reset to idle when its
 * animation ends. onStartNestedScroll must accept vertical scrolls for onNestedScroll to be called
 * at all.
 */
package com.welvelia.android.gen8.core.app.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.extension.makeGone
import app.extension.makeVisible
import com.google.android.material.appbar.AppBarLayout

class ThematicExtraLayoutScrollingBehavior constructor(context: Context, attrs: AttributeSet?) : AppBarLayout.ScrollingViewBehavior(context, attrs) {

    companion object

    // Per view: 0 (or none): idle, 1: hiding, 2: showing
    private val viewStates = java.util.WeakHashMap<View, Int>()

    /**
     * Ends a hide. It marks the view idle however the animation finishes, but only makes the view
     * gone when no cancel was reported, so a hide interrupted by show leaves the view visible.
     */
    class HideAnimatorListener internal constructor(view: View, behavior: ThematicExtraLayoutScrollingBehavior) : AnimatorListenerAdapter() {
        private var cancelled: Boolean = false
        private val view: View
        private val behavior: ThematicExtraLayoutScrollingBehavior

        init {
            this.cancelled = false
            this.view = view
            this.behavior = behavior
        }

        override fun onAnimationCancel(animation: Animator) {
            this.cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            this.behavior.viewStates[this.view] = 0
            if (!this.cancelled) {
                this.view.makeGone()
            }
        }

        // The view is made visible at start because the shrink and fade must be seen. The flag is
        // cleared so only a cancel during this run counts.
        override fun onAnimationStart(animation: Animator) {
            this.view.makeVisible()
            this.cancelled = false
        }
    }

    /**
     * Ends a show by marking the view idle. It makes the view visible at start so the grow-in is
     * drawn.
     */
    class ShowAnimatorListener internal constructor(view: View, behavior: ThematicExtraLayoutScrollingBehavior) : AnimatorListenerAdapter() {
        private val view: View
        private val behavior: ThematicExtraLayoutScrollingBehavior

        init {
            this.view = view
            this.behavior = behavior
        }

        override fun onAnimationEnd(animation: Animator) {
            this.behavior.viewStates[this.view] = 0
        }

        override fun onAnimationStart(animation: Animator) {
            this.view.makeVisible()
        }
    }


    // True when the view is already hidden or being hidden
    private fun isHideSkipped(view: View): Boolean {
        // 0 is View.VISIBLE. A visible view that is not hiding returns false, so the hide
        // proceeds; a visible view in state 1 returns true. A non-visible view returns false only
        // while showing (state 2), so an incoming show can be reversed.
        var skipped = true
        if (view.visibility == 0) {
            skipped = if (viewStates[view] == 1) {
                true
            } else {
                false
            }
        } else if (viewStates[view] == 2) {
            skipped = false
        }
        return skipped
    }

    // True when the view is already shown or being shown
    private fun isShowSkipped(view: View): Boolean {
        // A visible view returns true unless it is mid-hide (state 1), so a hide can be reversed.
        // A non-visible view returns false unless it is already showing (state 2).
        var skipped = true
        if (view.visibility == 0) {
            skipped = if (viewStates[view] != 1) {
                true
            } else {
                false
            }
        } else if (viewStates[view] != 2) {
            skipped = false
        }
        return skipped
    }

    private fun isReadyToAnimate(view: View): Boolean {
        // Animations run only once the view has been laid out and outside layout preview.
        // Otherwise the visibility change is applied at once.
        return androidx.core.view.ViewCompat.isLaidOut(view) && !view.isInEditMode
    }

    fun hide(view: View) {
        if (!isHideSkipped(view)) {
            // The running animation is cancelled before the state is set to 1. The old listener's
            // end callback resets the state to 0, and doing this first keeps that reset from
            // overwriting the new hiding state.
            view.animate().cancel()
            if (this.isReadyToAnimate(view)) {
                viewStates[view] = 1
                view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(200).setListener(ThematicExtraLayoutScrollingBehavior.HideAnimatorListener(view, this))
                return
            }
            // This path is taken when the view is not ready to animate. It hides the view directly
            // and leaves its state untouched.
            view.makeGone()
        }
    }

    fun show(view: View) {
        if (!isShowSkipped(view)) {
            view.animate().cancel()
            if (this.isReadyToAnimate(view)) {
                viewStates[view] = 2
                // A hidden view starts from zero scale and alpha so that it grows in. A view
                // interrupted mid-hide is still visible and grows back from its current values.
                if (view.visibility != 0) {
                    view.alpha = 0f
                    view.scaleY = 0f
                    view.scaleX = 0f
                }
                view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).setListener(ThematicExtraLayoutScrollingBehavior.ShowAnimatorListener(view, this))
                return
            }
            // This path is taken when the view is not ready to animate. It restores full alpha and
            // scale, because an earlier hide animation may have left them at 0.
            view.makeVisible()
            view.alpha = 1f
            view.scaleY = 1f
            view.scaleX = 1f
        }
    }

    override fun layoutDependsOn(parent: androidx.coordinatorlayout.widget.CoordinatorLayout, child: View, dependency: View): Boolean {
        // Treating any FrameLayout as a dependency is what makes those views appear in
        // getDependencies during onNestedScroll.
        return super.layoutDependsOn(parent, child, dependency) || dependency is FrameLayout
    }

    override fun onNestedScroll(coordinatorLayout: androidx.coordinatorlayout.widget.CoordinatorLayout, child: View, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
        // A positive dyConsumed means the scrolling view moved its content forward, and the
        // FrameLayouts are hidden. A negative value shows them again. Zero does nothing.
        if (dyConsumed > 0) {
            for (other in coordinatorLayout.getDependencies(child)) {
                if (other is FrameLayout) {
                    hide(other)
                }
            }
        } else if (dyConsumed < 0) {
            for (other2 in coordinatorLayout.getDependencies(child)) {
                if (other2 is FrameLayout) {
                    show(other2)
                }
            }
        }
    }

    override fun onStartNestedScroll(coordinatorLayout: androidx.coordinatorlayout.widget.CoordinatorLayout, child: View, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        // 2 is the vertical scroll axis. Accepting it lets onNestedScroll receive vertical scrolls
        // even when the parent behavior would decline.
        return nestedScrollAxes == 2 || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type)
    }
}
