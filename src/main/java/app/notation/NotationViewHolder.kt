/*
 * Holds one rating icon view and sets its drawable when the adapter binds a position.
 */
package app.notation

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.viewbinding.NotationItemBinding

class NotationViewHolder(private val binding: NotationItemBinding) : RecyclerView.ViewHolder(binding.root) {
    fun setIconResource(@DrawableRes res: Int) {
        binding.icon.setImageResource(res)
    }
}
