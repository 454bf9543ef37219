/*
 * Collects device properties and serializes them to a JSON string. Builder seeds model, brand and
 * OS version from android.os.Build and lets setters override them. build() then copies every value
 * into a new DeviceInfo, and only Builder writes its private fields. setDeviceType may probe the
 * system for Fire TV or a television UI mode.
 */
package valnora

import android.app.UiModeManager
import android.content.Context
import android.content.Context.UI_MODE_SERVICE
import android.content.res.Configuration
import android.os.Build
import org.json.JSONObject

open class DeviceInfo
{
	private var model: String? = null
	private var brand: String? = null
	private var deviceType: String? = null
	private var deviceName: String? = null
	private var deviceCode: String? = null
	private var osName: String? = null
	private var osVersion: String? = null
	private var browserName: String? = null
	private var browserVersion: String? = null
	private var browserType: String? = null
	private var browserEngine: String? = null

	fun toJson(): String {
		return JSONObject().apply {
			// JSONObject.put with a null value removes the key, so a null model, osVersion or
			// brand is left out of the output rather than written as null.
			put("model", model)
			put("osVersion", osVersion)
			put("brand", brand)

			deviceType?.let {
				put("deviceType", it)
			}

			deviceCode?.let {
				put("deviceCode", it)
			}

			osName?.let {
				put("osName", it)
			}

			// Builder starts these four as empty strings and has no setters for them, so its
			// instances emit each key with an empty value.
			put("browserName", browserName)
			put("browserVersion", browserVersion)
			put("browserType", browserType)
			put("browserEngine", browserEngine)

		}.toString()
	}

	class Builder()
	{
		/**
		 * These are read once when the Builder is constructed; later setters replace them only
		 * with non-null values.
		 */
		private var model: String? = Build.MODEL
		private var brand: String? = Build.BRAND
		private var deviceType: String? = null
		private var deviceName: String? = null
		private var deviceCode: String? = null
		private var osName: String? = null
		private var osVersion: String? = Build.VERSION.RELEASE
		private var browserName: String? = ""
		private var browserVersion: String? = ""
		private var browserType: String? = ""
		private var browserEngine: String? = ""

		fun build() = DeviceInfo().also {
			it.model = model
			it.brand = brand
			it.deviceType = deviceType
			it.deviceName = deviceName
			it.deviceCode = deviceCode
			it.osName = osName
			it.osVersion = osVersion
			it.browserName = browserName
			it.browserVersion = browserVersion
			it.browserType = browserType
			it.browserEngine = browserEngine
		}

		/**
		 * Device brand using Build.BRAND
		 */
		fun setBrand(deviceBrand: String?): Builder {
			// A null argument is ignored and the current value is kept; the other plain setters
			// follow the same rule.
			if(deviceBrand != null) {
				this.brand = deviceBrand
			}
			return this
		}

		/**
		 * Device code, you have to set it manually, deviceCode is not set by default
		 */
		fun setDeviceCode(deviceCode: String?): Builder {
			if(deviceCode != null) {
				this.deviceCode = deviceCode
			}
			return this
		}

		/**
		 * Device model using Build.MODEL
		 */
		fun setModel(deviceModel: String?): Builder {
			if(deviceModel != null) {
				this.model = deviceModel
			}
			return this
		}

		/**
		 * OS name
		 */
		fun setOsName(deviceOsName: String?): Builder {
			if(deviceOsName != null) {
				this.osName = deviceOsName
			}
			return this
		}

		/**
		 * OS version using Build.VERSION.RELEASE
		 */
		fun setOsVersion(deviceOsVersion: String?): Builder {
			if(deviceOsVersion != null) {
				this.osVersion = deviceOsVersion
			}
			return this
		}

		fun setDeviceType(deviceType: String?, context: Context): Builder {
			// Unlike the other setters, a null here triggers detection; a null result from
			// detection leaves deviceType null and its JSON key absent.
			this.deviceType = deviceType ?: detectDeviceType(context)
			return this
		}

		private fun detectDeviceType(context: Context): String? {
			val deviceName = Build.MODEL
			val manager = context.getSystemService(UI_MODE_SERVICE) as UiModeManager

			return when {
				// This is checked before UI mode, so a Fire TV that also reports television mode
				// is labelled "Fire TV".
				deviceName.startsWith("AFT") || context.packageManager.hasSystemFeature("amazon.hardware.fire_tv") -> "Fire TV"
				manager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> "Android TV"
				else -> null
			}
		}
	}
}
