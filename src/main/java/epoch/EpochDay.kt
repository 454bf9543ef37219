package epoch

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

/**
 * Glide options for the pictures of one day (days since the epoch): they are cached under that
 * day, so they are fetched again the next day.
 */
class EpochDay(val day: Long) : RequestOptions() {
    init {
        signature(ObjectKey(day))
    }
}
