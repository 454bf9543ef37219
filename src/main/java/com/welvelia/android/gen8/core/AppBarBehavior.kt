/*
 * Gives an AppBarLayout an elevation shadow only while the RecyclerView scrolling beneath it has
 * moved away from its top. Because onStartNestedScroll accepts every nested scroll, the
 * coordinator passes each pre-scroll to onNestedPreScroll, and that is where the elevation is
 * recomputed.
 */
package com.welvelia.android.gen8.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import resources.R

class AppBarBehavior(context: Context?, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<AppBarLayout>(context, attrs) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(AppBarBehavior::class.java)
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: AppBarLayout,
        directTargetChild: View, target: View,
        axes: Int, type: Int
    ): Boolean {
        // Returning true for any axis means horizontal nested scrolls also reach
        // onNestedPreScroll.
        return true
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        if (target is RecyclerView) {
            // canScrollVertically(-1) is true when the list can still scroll up, that is when it
            // is not at its top; at the top the elevation drops to 0.
            child.elevation = if (target.canScrollVertically(-1))
                coordinatorLayout.context.resources.getDimension(R.dimen.app_bar_elevation) else 0F
        }
    }
}
