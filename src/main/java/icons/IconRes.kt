package icons

import androidx.annotation.DrawableRes
import com.welvelia.android.normeren.R

/**
 * Icons of the top bar: the brand icon shown before the title, and one entry per action button.
 * A null icon shows nothing.
 */
enum class IconRes(@DrawableRes private val res: Int?) {
    remote(R.drawable.remote_key);

    @DrawableRes
    fun iconRes(): Int? = res

    companion object {
        /** The brand icon shown before the title. */
        @DrawableRes
        fun iconRes(): Int? = R.drawable.header_logo
    }
}
