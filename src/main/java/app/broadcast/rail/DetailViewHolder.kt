/*
 * Base for detail view holders that must release resources when unbound.
 */
package app.broadcast.rail

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class DetailViewHolder(fipView: View) : RecyclerView.ViewHolder(fipView) {
    abstract fun unbind()
}
