/*
 * Reacts to the option details dialog: three outcomes build a notification titled with the option
 * name and hand it to the view model, and two outcomes pass ids to the caller's callbacks.
 */
package app.catalog2

import android.content.Context
import app.glide.Drawables
import app.glide.NotificationIconRes
import app.glide.StringResources
import app.parc.error.TviChannel
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.tvi.model.TviMetaOption
import app.tvi.dialog.StoreSelectionListener
import notification.NotificationBuilder

class SubscribeResultCallback internal constructor(
    private val option: TviMetaOption, private val context: Context,
    private val viewModel: CatalogViewModel, private val onSubscribed: (String, String) -> Unit,
    private val onStoreIdSelected: (String) -> Unit
) : StoreSelectionListener {
    override fun onAccountReady() {
        NotificationBuilder().withTitle(option.name).withDescription(context.getString(StringResources.subscribe_option_success))
            .withLeftIcon(NotificationIconRes.success, Drawables.leftIconTint).also(viewModel::handleNotification)
    }

    /**
     * A refresh is reported with the failure text and icon, unlike the two success paths.
     */
    override fun onRefresh() {
        NotificationBuilder().withTitle(option.name).withDescription(context.getString(StringResources.subscribe_option_failure))
            .withLeftIcon(NotificationIconRes.failure, Drawables.leftIconTint).also(viewModel::handleNotification)
    }

    override fun onStoreSelected(store: Store) {
        NotificationBuilder().withTitle(option.name).withDescription(context.getString(StringResources.subscribe_option_success))
            .withLeftIcon(NotificationIconRes.success, Drawables.leftIconTint).also(viewModel::handleNotification)
        // Runs after the success notification is handed off and passes only the store's id.
        onStoreIdSelected(store.id)
    }

    override fun onSubscriptionSelected(tviChannel: TviChannel) {
        // This is the only path that shows no notification: the option name and the channel's EPG
        // id go to onSubscribed.
        onSubscribed(option.name, tviChannel.epgId)
    }
}
