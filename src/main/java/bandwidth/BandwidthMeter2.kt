/*
 * Wraps media3's DefaultBandwidthMeter and adds one override: a bitrate estimate, settable at any
 * time, that is returned while the wrapped meter reports none. Transfers reach the wrapper because
 * getTransferListener returns this, and each callback is forwarded unchanged to the wrapped meter,
 * which does all the measuring. Event listeners are registered on the wrapped meter directly. The
 * Builder is the only way to create one, since the constructor is private and the builder fixes
 * the wrapped meter's initial estimate at NO_ESTIMATE.
 */
package bandwidth

import android.content.Context
import android.os.Handler
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

/**
 * The player's bandwidth meter: media3's sliding-window meter, started with no estimate (-1)
 * until the first transfers are measured or an estimate is set with [setBitrateEstimate].
 */
class BandwidthMeter2 private constructor(private val meter: DefaultBandwidthMeter) : BandwidthMeter, TransferListener {

    /**
     * Volatile, so a value set on one thread is seen by the thread calling getBitrateEstimate. It
     * stays NO_ESTIMATE until setBitrateEstimate is called.
     */
    @Volatile
    private var initialEstimate = NO_ESTIMATE

    /**
     * While the meter reports -1, for example before enough data is measured, a call after
     * setBitrateEstimate(2_000_000) returns 2_000_000. Once the meter reports 3_500_000, that
     * figure wins. With no value ever set, the result is -1.
     */
    override fun getBitrateEstimate(): Long {
        val estimate = meter.bitrateEstimate
        return if (estimate == NO_ESTIMATE) initialEstimate else estimate
    }

    /**
     * Sets the estimate used until the meter has measured one.
     */
    fun setBitrateEstimate(bitrateEstimate: Long) {
        // Has no effect while the meter holds its own estimate. Passing NO_ESTIMATE makes
        // getBitrateEstimate return -1 again whenever the meter has none.
        initialEstimate = bitrateEstimate
    }

    /**
     * Returning this routes transfer callbacks through the forwarding methods below into the
     * wrapped meter.
     */
    override fun getTransferListener(): TransferListener = this

    override fun addEventListener(eventHandler: Handler, eventListener: BandwidthMeter.EventListener) =
        meter.addEventListener(eventHandler, eventListener)

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) = meter.removeEventListener(eventListener)

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) =
        meter.onTransferInitializing(source, dataSpec, isNetwork)

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) =
        meter.onTransferStart(source, dataSpec, isNetwork)

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) =
        meter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred)

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) =
        meter.onTransferEnd(source, dataSpec, isNetwork)

    class Builder(context: Context) {
        // The initial estimate of -1 is what lets getBitrateEstimate tell "nothing measured yet"
        // apart from a real estimate and fall back to initialEstimate.
        private val builder = DefaultBandwidthMeter.Builder(context).setInitialBitrateEstimate(NO_ESTIMATE)

        /**
         * The weight of the sliding window the estimate is taken from.
         */
        fun setMaxWeight(maxWeight: Int) = apply { builder.setSlidingWindowMaxWeight(maxWeight) }

        // Each call builds a fresh DefaultBandwidthMeter, so two instances built from one Builder
        // measure independently.
        fun build() = BandwidthMeter2(builder.build())
    }

    companion object {
        /**
         * Sentinel for "no estimate", used both as the wrapped meter's initial value and as the
         * fallback's default.
         */
        const val NO_ESTIMATE = -1L
    }
}
