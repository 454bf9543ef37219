package utils

import android.content.Context
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.extension.getImageUrl
import com.dalrera.android.tv.gen8.model.Store

/**
 * The logo of a store: its square image, small, as the offer lists show it.
 */
fun getLogoUrl(store: Store, context: Context): String? =
    store.images.getImageUrl(context, ScreenFormat.FORMAT_1_1, ImageHeight.SMALL)
