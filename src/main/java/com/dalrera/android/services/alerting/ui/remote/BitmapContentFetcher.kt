/*
 * Downloads an image from a URL and decodes it into a Bitmap, recording the outcome in an Event
 * that is passed to the optional services adapter. fetchBitmapSync sends the GET through a lazily
 * built Retrofit service, hands a successful body to loadBitmap for decoding, and otherwise
 * records the HTTP code or the network failure on the same event builder. loadBitmapSync wraps
 * that suspend call for blocking callers. IO failures and decoding failures give null instead of
 * throwing.
 */
package com.dalrera.android.services.alerting.ui.remote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.annotation.WorkerThread

import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter
import com.dalrera.android.services.alerting.ui.R
import com.dalrera.android.services.common.api.data.Event

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import java.io.IOException

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

import org.slf4j.LoggerFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class BitmapContentFetcher(private val context: Context,
                           private val okHttpClientBuilder: OkHttpClient.Builder?,
                           private val dalreraServicesAdapter: DalreraServicesAdapter?) {

    private val retrofit by lazy {
        Retrofit.Builder()
                .baseUrl("https://www.provider.example/")
                .client(okHttpClientBuilder?.build() ?: OkHttpClient.Builder().build())
                .build()
    }

    /**
     * Turns the response body into a bitmap and marks the event as a success or a failure. Returns
     * null whenever no bitmap could be produced.
     */
    private fun loadBitmap(responseBody: ResponseBody?, eventBuilder: Event.Builder): Bitmap? {
        if (responseBody != null) {
            try {
                // use closes the body even when decoding throws. decodeStream yields null for data
                // it cannot decode, which leads to the else branch.
                val bitmap = responseBody.use { BitmapFactory.decodeStream(it.byteStream()) }
                return if (bitmap != null) {
                    eventBuilder.setValue(context.getString(R.string.display_bitmap_event_valueSuccess))
                    bitmap
                } else {
                    eventBuilder.setSourceWithCode(3, context.getString(R.string.display_bitmap_event_errorBitmapFromStream))
                    null
                }
            } catch (throwable: Throwable) {
                // Any Throwable raised while decoding, errors included, is kept on the event
                // instead of propagating.
                eventBuilder.setSourceWithCode(3, context.getString(R.string.display_bitmap_event_errorBitmap)).setThrowable(throwable)
                return null
            }
        } else {
            eventBuilder.setSourceWithCode(3, context.getString(R.string.display_bitmap_event_errorNoResponse))
            return null
        }
    }

    @WorkerThread
    suspend fun fetchBitmapSync(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        // The URL is attached to the event so that every outcome below is reported with it.
        val eventBuilder = Event.builder().setType(context.getString(R.string.display_bitmap_event_type)).setKey(context.getString(R.string.display_bitmap_event_key)).putKeyValue(context.getString(R.string.notification_image_kv_url), url).setExplicitReportOnly(true)
        try {
            val retrofitService = retrofit.create(BitmapContentService::class.java)
            val response = retrofitService.fetchBitmap(url)
            // With a Response return type, non-2xx replies do not throw, so only the status code
            // is recorded.
            if (response.isSuccessful) {
                bitmap = loadBitmap(response.body(), eventBuilder)
            } else {
                eventBuilder.setSourceAndCode(0, response.code())
            }
        } catch (ioException: IOException) {
            // Connection and read failures arrive as IOException. Any other exception propagates
            // and skips the logEvent call.
            eventBuilder.setNetworkSource().putVerboseKeyValue("stack", Event.Builder.stackTraceOf(ioException))
        }

        // Logged once per call whatever the outcome, but only when an adapter was supplied.
        dalreraServicesAdapter?.logEvent(eventBuilder.build())

        return bitmap
    }

    // Blocks the calling thread until the bitmap has been fetched on the IO dispatcher
    @WorkerThread
    @Throws(InterruptedException::class)
    fun loadBitmapSync(url: String): Bitmap? = runBlocking(Dispatchers.IO) {
        fetchBitmapSync(url)
    }

    interface BitmapContentService {

        @GET
        suspend fun fetchBitmap(@Url url: String): Response<ResponseBody>
    }

    companion object {

        private val logger = LoggerFactory.getLogger(BitmapContentFetcher::class.java)
    }
}
