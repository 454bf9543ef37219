/*
 * Shows a rating as a horizontal list by handing the inflated layout's RecyclerView a
 * NotationAdapter built from the rating and its source.
 */
package com.welvelia.android.gen8.core.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.deeplink2.RatingSource
import app.notation.NotationAdapter
import app.viewbinding.FipStarsNotationBinding

class FipStarsNotationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val binding: FipStarsNotationBinding =
        FipStarsNotationBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each call installs a new layout manager and adapter, so calling it again replaces the
     * previous rating instead of updating it.
     */
    fun showNotation(rating: Float, notationType: RatingSource) {
        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
            adapter = NotationAdapter(notationType, rating)
        }
    }
}
