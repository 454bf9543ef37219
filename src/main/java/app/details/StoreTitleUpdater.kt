package app.details

import androidx.fragment.app.FragmentActivity
import app.glide.StringResources
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.gen8.core.app.fip.FipActivity

internal class StoreTitleUpdater(
    private val activity: FragmentActivity,
    private val fragment: ContentFipFragment
) : (Store?) -> Unit {
    override fun invoke(store: Store?) {
        if (store != null) {
            // Unchecked cast: this throws ClassCastException unless the activity is a FipActivity.
            val fipActivity = activity as FipActivity
            // Unrecognised store types show the bare store name. A null store leaves the title
            // unchanged. The store service saves the types in lower case ("vod", "svod", "replay").
            val title = when (store.type.uppercase()) {
                "SVOD" -> fragment.getString(StringResources.store_label_svod, store.name)
                "VOD" -> fragment.getString(StringResources.store_label_vod, store.name)
                "REPLAY" -> fragment.getString(StringResources.store_label_replay, store.name)
                else -> store.name
            }
            fipActivity.updateStoreTitle(title)
        }
    }
}
