/*
 * Configures the app-wide Glide instance: network image loads go through an OkHttp client with
 * 10-second connect and read timeouts, caches are sized by screen count, and every request gets
 * default downsampling and a cache signature.
 */
package com.welvelia.android.gen8.core

import android.content.Context
import android.util.Log
import app.activityhelper.CurrentDay
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.request.RequestOptions
import java.io.InputStream
import java.util.concurrent.TimeUnit
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy

@com.bumptech.glide.annotation.GlideModule
class GlideModule : com.bumptech.glide.module.AppGlideModule() {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(com.bumptech.glide.annotation.GlideModule::class.java)
    }

    /**
     * Configure Default Glide Options
     */
    private fun createRequestOptions(): RequestOptions {
        // The signature is part of the cache key, so when CurrentDay.glideCacheSignature() returns
        // a different value, earlier cached images no longer match.
        return RequestOptions()
            .downsample(DownsampleStrategy.CENTER_INSIDE)
            .signature(CurrentDay.glideCacheSignature())
    }

    /**
     * Register OkHttp ModelLoaders to handle HTTP(S) through those libs
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val okHttpClient = okhttp3.OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()
        // replace drops Glide's default loaders for GlideUrl to InputStream, so all URL fetches
        // use this client.
        registry.replace(
            com.bumptech.glide.load.model.GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(okHttpClient)
        )
    }

    /**
     * Configure Cache Managers
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Sizes are counted in screens: the memory cache holds about two full-screen bitmaps'
        // worth of bytes and the pool four, scaled to the device's display.
        val calculator = MemorySizeCalculator.Builder(context)
            .setMemoryCacheScreens(2f)
            .setBitmapPoolScreens(4f)
            .build()
        builder.setBitmapPool(com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(calculator.bitmapPoolSize.toLong()))
        builder.setMemoryCache(com.bumptech.glide.load.engine.cache.LruResourceCache(calculator.memoryCacheSize.toLong()))
        builder.setLogLevel(Log.ERROR)
        builder.setDefaultRequestOptions(createRequestOptions())
    }

    /**
     * Manifest is not parsed
     */
    override fun isManifestParsingEnabled(): Boolean {
        // Glide then skips scanning AndroidManifest for older module declarations.
        return false
    }
}
