/*
 * Builds the flat string-to-string parameter maps sent as playback reports: one for on-demand
 * content ("alive", type code 14) and one for live channels (type code 13). Each public builder
 * starts from getKafkaParameters, which gathers device, network, session and extras fields. It
 * then adds the auth, consent, content and stream fields in a fixed order. Every step writes into
 * the same mutable map, so a later step that uses an existing key replaces the earlier value. No
 * state is kept between calls; each call reads the clock, connectivity and the callbacks afresh.
 */
package broker.dataservice

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.playback2.AsyncStringSource
import app.playback2.DrmSystem
import app.playback2.MediaType
import app.playback2.TransportType
import app.playback2.VideoType
import broker.dataservice.KafkaBrokerDataServiceConfig

object KafkaBrokerUtils {

	private val LOG = org.slf4j.LoggerFactory.getLogger(KafkaBrokerUtils::class.java)

	/**
	 * Each getter's result is added only when non-null, so a source that returns null for a field
	 * simply leaves that key out.
	 */
	private suspend fun appendAuthParameters(
		parameters: MutableMap<String, String>, authCallback: AsyncStringSource,
	) {
		authCallback.getCertificate()?.let { parameters["profile"] = it }
		// The inner lambda returns Unit, which is non-null, so the license URL fallback runs only
		// when getSessionId() returns null; the session id wins when both exist.
		authCallback.getSessionId()?.let { parameters["cid"] = it } ?: let {
			authCallback.getLicenseUrl()?.let { parameters["cid"] = it }
		}

		authCallback.getAuthToken()?.let { parameters["ssoid"] = it }
		authCallback.getProfileId()?.let { parameters["ottid"] = it }
		authCallback.getDeviceId()?.let { parameters["msisdnid"] = it }
		authCallback.getUserId()?.let { parameters["op"] = it }
	}

	/**
	 * Every nullable argument adds its key only when non-null, while "spd" is always set to "1"
	 * whenever this helper runs.
	 */
	private fun appendStreamParameters(
		parameters: MutableMap<String, String>,
		groupId: String?,
		videoType: VideoType?,
		transportType: TransportType?,
		encryptionType: DrmSystem?,
		mediaType: MediaType?,
		sequenceNumber: Int?,
		streamingSourceUrl: String?,
		subtitleTrack: String?,
		audioTrack: String?,
		bitrate: Int?,
	) {
		sequenceNumber?.let { parameters["seq"] = it.toString() }
		groupId?.let { parameters["groupId"] = it }
		videoType?.let { parameters["vty"] = it.getValue().toString() }
		streamingSourceUrl?.let { parameters["src"] = it }
		transportType?.let { parameters["tspt"] = it.getValue() }
		encryptionType?.let { parameters["enct"] = it.getValue() }
		parameters["spd"] = "1"
		mediaType?.let { parameters["mtype"] = it.getValue() }
		subtitleTrack?.let { parameters["stlang"] = it }
		audioTrack?.let { parameters["audiolang"] = it }
		bitrate?.let { parameters["sq"] = it.toString() }
	}

	private suspend fun appendConsentParameters(
		parameters: MutableMap<String, String>, callback: DataServiceCallback
	) {
		// A null or empty list adds nothing; otherwise the groups are joined with dashes, so ["a",
		// "b"] becomes "a-b".
		if (callback.getAudienceGroups()?.isNotEmpty() == true) {
			parameters["cst"] = callback.getAudienceGroups()!!.joinToString("-")
		}
	}

	/**
	 * READ_PHONE_STATE is checked at runtime before dataNetworkType is read; without it the
	 * cellular branch reports "mobile".
	 */
	@SuppressLint("MissingPermission", "SwitchIntDef")
	private fun getNetworkType(context: Context): String {
		val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		// "undef" means no active network or no capabilities for it, which is distinct from "no",
		// returned for a connected transport that is not Wi-Fi, Ethernet or cellular.
		val network = connectivityManager.activeNetwork ?: return "undef"
		val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return "undef"
		// The checks run in order, so a network that reports both Wi-Fi and cellular transports is
		// labelled "wifi".
		return when {
			networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
			networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
			networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
				val permissionGranted =
					ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
							PackageManager.PERMISSION_GRANTED
				val telephonyType = if (permissionGranted) {
					val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
					telephonyManager.dataNetworkType
				} else {
					TelephonyManager.NETWORK_TYPE_UNKNOWN
				}

				when (telephonyType) {
					TelephonyManager.NETWORK_TYPE_1xRTT,
					TelephonyManager.NETWORK_TYPE_IDEN,
					TelephonyManager.NETWORK_TYPE_GPRS,
					TelephonyManager.NETWORK_TYPE_CDMA,
					TelephonyManager.NETWORK_TYPE_EDGE -> "2g"

					TelephonyManager.NETWORK_TYPE_EVDO_0,
					TelephonyManager.NETWORK_TYPE_EVDO_A,
					TelephonyManager.NETWORK_TYPE_HSPA,
					TelephonyManager.NETWORK_TYPE_HSPAP,
					TelephonyManager.NETWORK_TYPE_HSDPA,
					TelephonyManager.NETWORK_TYPE_HSUPA,
					TelephonyManager.NETWORK_TYPE_EHRPD,
					TelephonyManager.NETWORK_TYPE_UMTS,
					TelephonyManager.NETWORK_TYPE_EVDO_B,
					30 -> "3g"

					TelephonyManager.NETWORK_TYPE_LTE -> "lte"
					else -> "mobile"
				}
			}

			else -> "no"
		}
	}

	private suspend fun getKafkaParameters(
		config: KafkaBrokerDataServiceConfig, callback: DataServiceCallback, audienceReportParameter: Boolean,
	): MutableMap<String, String> {
		val parameters = HashMap<String, String>()
		// The timestamp is taken in milliseconds since the epoch when the map is built, not when
		// it is sent.
		parameters["ts"] = System.currentTimeMillis().toString()
		// Spaces become underscores, so "Model X 2" is sent as "Model_X_2".
		parameters["shw"] = config.deviceModel.replace(' ', '_')
		// For example, an Android TV target with deviceOs "12" gives "androidtv_12".
		parameters["sfw"] = "${if (config.isTargetingAndroidTV) "androidtv" else "android"}_${config.deviceOs}"
		parameters["deviceid"] = config.deviceId

		callback.getSubscriberId().let { parameters["mac"] = it }

		parameters["bearer"] = getNetworkType(callback.getApplication())

		val terminalId = callback.terminalId
		// Both public builders pass true for audienceReportParameter, so enabling the workaround
		// always selects the app-name form. For appName "tv" and user id "ab 12", sui becomes
		// "tv-ab_12".
		if (terminalId == null
			|| (config.suiWorkaroundForAudienceEnabled && audienceReportParameter)
		) {
			// Alternate sui built from the app name and the user id
			parameters["sui"] = "${config.appName}-${callback.getUserId().replace(' ', '_')}"
		} else {
			// sui set to the terminal id
			parameters["sui"] = terminalId
		}

		// When no app version is supplied, the agent becomes "DTAM/android" or "DTAM/androidtv".
		parameters["agt"] = callback.appVersion ?: ("DTAM" +
				"/${if (config.isTargetingAndroidTV) "androidtv" else "android"}")

		callback.sessionId?.let { parameters["stb"] = it }
		callback.getAccessNetworkTypeAsync()?.let { parameters["ctype"] = it.value }
		callback.getConnectionType()?.let { parameters["nct"] = it.value }
		// toLong() writes the value as a whole number, so any fractional part is dropped.
		callback.numericValue?.let { parameters["uptime"] = it.toLong().toString() }

		// Extras are copied under their own keys and can replace any key set above. Entries whose
		// getString yields null, such as non-string values, are skipped, and "app" and "v" are set
		// afterwards so they cannot be replaced this way.
		callback.getExtras()?.let { extras ->
			for (key in extras.keySet()) {
				extras.getString(key)?.let { parameters[key] = it }
			}
		}

		parameters["app"] = config.appName
		parameters["v"] = "v2"

		return parameters
	}

	internal suspend fun getAudAppsParameters(
		config: KafkaBrokerDataServiceConfig,
		authCallback: AsyncStringSource,
		callback: DataServiceCallback,
		contentId: String?,
		groupId: String?,
		contentStoreId: String?,
		offerId: String?,
		positionMs: Long?,
		durationMs: Long?,
		videoType: VideoType?,
		transportType: TransportType?,
		encryptionType: DrmSystem?,
		mediaType: MediaType?,
		sequenceNumber: Int?,
		streamingSourceUrl: String?,
		subtitleTrack: String?,
		audioTrack: String?,
		bitrate: Int?,
	): Map<String, String> {
		// Consent and auth fields are added after the base map, so they replace any extras that
		// use the same keys.
		val parameters = getKafkaParameters(config, callback, true)
		appendAuthParameters(parameters, authCallback)
		appendConsentParameters(parameters, callback)

		contentStoreId?.let { parameters["store"] = it }
		// The action is fixed at "alive", so this builder describes an ongoing on-demand session.
		parameters["act"] = "alive"
		contentId?.let { parameters["ast"] = it }
		offerId?.let { parameters["offer"] = it }
		appendStreamParameters(
			parameters,
			groupId,
			videoType,
			transportType,
			encryptionType,
			mediaType,
			sequenceNumber,
			streamingSourceUrl,
			subtitleTrack,
			audioTrack,
			bitrate
		)
		// Position and duration are sent as raw millisecond counts, for example 90000 for a minute
		// and a half.
		positionMs?.let { parameters["pos"] = it.toString() }
		durationMs?.let { parameters["drt"] = it.toString() }

		// The type code is written last, so no earlier step can replace it.
		parameters["t"] = "14"

		return parameters
	}

	internal suspend fun getLiveAppsParameters(
		config: KafkaBrokerDataServiceConfig,
		authCallback: AsyncStringSource,
		callback: DataServiceCallback,
		channelName: String?,
		channelServiceId: String?,
		channelLogicalNumber: Int?,
		groupId: String?,
		videoType: VideoType?,
		transportType: TransportType?,
		encryptionType: DrmSystem?,
		sequenceNumber: Int?,
		streamingSourceUrl: String?,
		subtitleTrack: String?,
		audioTrack: String?,
		bitrate: Int?,
		lastZappingDelay: Long?,
	): Map<String, String> {
		val parameters = getKafkaParameters(config, callback, true)
		appendAuthParameters(parameters, authCallback)
		appendConsentParameters(parameters, callback)

		channelName?.let { parameters["sn"] = it }
		channelServiceId?.let { parameters["si"] = it }
		channelLogicalNumber?.let { parameters["lcn"] = it.toString() }
		lastZappingDelay?.let { parameters["lzd"] = it.toString() }

		// Live reports always carry MediaType.LIVE and pass no source URL, so "src" never appears
		// in this map.
		appendStreamParameters(
			parameters,
			groupId,
			videoType,
			transportType,
			encryptionType,
			MediaType.LIVE,
			sequenceNumber,
			null,
			subtitleTrack,
			audioTrack,
			bitrate
		)

		// Code 13 marks the live report, as opposed to 14 for the on-demand builder above.
		parameters["t"] = "13"

		return parameters
	}
}
