package com.welvelia.android.gen8.core

import android.content.Context
import android.util.Log
import app.activityhelper.CurrentDay
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import ga.g_2
import java.io.InputStream
import java.util.concurrent.TimeUnit
import t9.i_2
import y9.m_2

@l9.a_2
class GlideModule : ea.a_2() {

    companion object {
        private val logger = vn.b_2.i(l9.a_2::class.java)
    }

    /**
     * Configure Default Glide Options
     */
    private fun createRequestOptions(): g_2 {
        // Every request built from these options carries the day-based signature, so cached images
        // are keyed to it as well as to their source.
        return g_2()
            .g(m_2.d)
            .a0(CurrentDay.glideCacheSignature())
    }

    /**
     * Register OkHttp ModelLoaders to handle HTTP(S) through those libs
     */
    override fun a(context: Context, glide: Glide, registry: Registry) {
        val okHttpClient = dn.z_2.a_2()
            .O(10, TimeUnit.SECONDS)
            .d(10, TimeUnit.SECONDS)
            .b()
        // Loads of this model type go through the OkHttp client above, so its two 10-second limits
        // apply to each of those fetches.
        registry.r(
            v9.g_2::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(okHttpClient)
        )
    }

    /**
     * Configure Cache Managers
     */
    override fun b(context: Context, builder: GlideBuilder) {
        val calculator = i_2.a_2(context)
            .b(2f)
            .c(4f)
            .a()
        // Both caches take their sizes from the same calculator, built from the 2 and 4 factors
        // above.
        builder.b(s9.j_2(calculator.b()))
        builder.f(t9.g_2(calculator.d()))
        builder.e(Log.ERROR)
        builder.d(createRequestOptions())
    }

    /**
     * Manifest is not parsed
     */
    override fun c(): Boolean {
        return false
    }
}
