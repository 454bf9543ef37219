/*
 * Supplies the lazy initializer for AlertHandlerUi.bitmapContentFetcher. It wires the fetcher to
 * the running AlertingManager's context, HTTP client builder and adapter.
 */
package com.dalrera.android.services.alerting.ui

import app.alerting2.AlertingManager

import com.dalrera.android.services.alerting.ui.remote.BitmapContentFetcher

internal object BitmapContentFetcherFactory : () -> BitmapContentFetcher {
    override fun invoke(): BitmapContentFetcher {
        val am = AlertingManager.requireInstance()
        return BitmapContentFetcher(am.applicationSettings.context, am.okHttpClientBuilder, am.adapter)
    }
}
