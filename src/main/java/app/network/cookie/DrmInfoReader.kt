/*
 * Takes a snapshot of a DRM plugin's properties as a DrmProperties value. fromMediaDrm wraps a
 * platform MediaDrm and fromFrameworkMediaDrm wraps a Media3 FrameworkMediaDrm, each in a
 * PropertyReader adapter. Both then hand off to fromPropertyReader, so the two sources are read
 * the same way. Each property is read on its own: strings come back as returned, and byte arrays
 * are Base64-encoded. Any exception from one read makes only that field null, so a key the plugin
 * does not know cannot abort the snapshot. Nothing is cached, and every call queries the source
 * again.
 */
package app.network.cookie

import android.media.MediaDrm
import android.util.Base64
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import app.drm.DrmProperties
import org.slf4j.LoggerFactory

class DrmInfoReader {

    companion object {
        private val logger = LoggerFactory.getLogger(DrmInfoReader::class.java)

        fun fromMediaDrm(mediaDrm: MediaDrm): DrmProperties {
            return fromPropertyReader(MediaDrmPropertySource(mediaDrm))
        }

        fun fromFrameworkMediaDrm(frameworkMediaDrm: FrameworkMediaDrm): DrmProperties {
            return fromPropertyReader(FrameworkMediaDrmPropertySource(frameworkMediaDrm))
        }

        /**
         * Any PropertyReader is accepted, so a test can pass its own source. The values go to
         * DrmProperties by position, so the argument order below must match its constructor. The
         * read order above differs, for example for oemCryptoBuildInformation, and does not
         * matter.
         */
        fun fromPropertyReader(mediaDrm: PropertyReader): DrmProperties {
            // These four keys are the standard MediaDrm constants. The later string keys are
            // plugin-specific names passed as raw strings.
            val vendor = mediaDrm.readStringProperty(MediaDrm.PROPERTY_VENDOR)
            val version = mediaDrm.readStringProperty(MediaDrm.PROPERTY_VERSION)
            val description = mediaDrm.readStringProperty(MediaDrm.PROPERTY_DESCRIPTION)
            val algorithms = mediaDrm.readStringProperty(MediaDrm.PROPERTY_ALGORITHMS)
            val securityLevel = mediaDrm.readStringProperty("securityLevel")
            val systemId = mediaDrm.readStringProperty("systemId")
            val privacyMode = mediaDrm.readStringProperty("privacyMode")
            val sessionSharing = mediaDrm.readStringProperty("sessionSharing")
            val usageReportingSupport =
                mediaDrm.readStringProperty("usageReportingSupport")
            val appId = mediaDrm.readStringProperty("appId")
            val origin = mediaDrm.readStringProperty("origin")
            val hdcpLevel = mediaDrm.readStringProperty("hdcpLevel")
            val maxHdcpLevel = mediaDrm.readStringProperty("maxHdcpLevel")
            val maxNumberOfSessions =
                mediaDrm.readStringProperty("maxNumberOfSessions")
            val numberOfOpenSessions =
                mediaDrm.readStringProperty("numberOfOpenSessions")
            val oemCryptoBuildInformation =
                mediaDrm.readStringProperty("oemCryptoBuildInformation")
            val oemCryptoApiVersion = mediaDrm.readStringProperty("oemCryptoApiVersion")
            val currentSrmVersion = mediaDrm.readStringProperty("CurrentSRMVersion")
            val srmUpdateSupport = mediaDrm.readStringProperty("SRMUpdateSupport")
            val resourceRatingTier = mediaDrm.readStringProperty("resourceRatingTier")
            val atscMode = mediaDrm.readStringProperty("atscMode")
            val oemCryptoApiMinorVersion = mediaDrm.readStringProperty("oemCryptoApiMinorVersion")
            val analogOutputCapabilities =
                mediaDrm.readStringProperty("analogOutputCapabilities")
            val canDisableAnalogOutput = mediaDrm.readStringProperty("canDisableAnalogOutput")
            // Byte-valued properties arrive as Base64 text or null, never as raw arrays.
            val deviceUniqueId = mediaDrm.readBytesProperty(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            val provisioningUniqueId = mediaDrm.readBytesProperty("provisioningUniqueId")
            val serviceCertificate = mediaDrm.readBytesProperty("serviceCertificate")
            val provisioningServiceCertificate =
                mediaDrm.readBytesProperty("provisioningServiceCertificate")

            return DrmProperties(
                vendor, version, description, algorithms, securityLevel,
                systemId, privacyMode, sessionSharing, usageReportingSupport,
                appId, origin, hdcpLevel, maxHdcpLevel, maxNumberOfSessions,
                numberOfOpenSessions, oemCryptoApiVersion, currentSrmVersion, srmUpdateSupport,
                resourceRatingTier, oemCryptoBuildInformation, atscMode, oemCryptoApiMinorVersion,
                analogOutputCapabilities, canDisableAnalogOutput,
                deviceUniqueId, provisioningUniqueId,
                serviceCertificate, provisioningServiceCertificate
            )
        }

        /**
         * Catches every Exception, not only the platform's own. A missing or unreadable property
         * yields null instead of failing the whole snapshot.
         */
        private fun PropertyReader.readStringProperty(name: String) = try {
            this.getPropertyString(name)
        } catch (e: Exception) {
            null
        }

        /**
         * Bytes 0x01 0x02 0x03 become "AQID". NO_WRAP keeps long values such as certificates on
         * one line with no newlines. If the read throws, no encoding happens and the result is
         * null.
         */
        private fun PropertyReader.readBytesProperty(name: String) = try {
            this.getPropertyByteArray(name)
                .let { Base64.encodeToString(it, Base64.NO_WRAP) }
        } catch (e: Exception) {
            null
        }

        /**
         * Adapter that lets fromPropertyReader treat the platform and Media3 DRM objects alike.
         * Implementations may throw, and the callers above turn that into null.
         */
        interface PropertyReader {
            fun getPropertyByteArray(propertyName: String): ByteArray
            fun getPropertyString(propertyName: String): String
        }

        /**
         * Forwards each read straight to the platform MediaDrm.
         */
        private class MediaDrmPropertySource(
            private val mediaDrm: MediaDrm
        ) : PropertyReader {
            override fun getPropertyString(propertyName: String): String {
                return mediaDrm.getPropertyString(propertyName)
            }

            override fun getPropertyByteArray(propertyName: String): ByteArray {
                return mediaDrm.getPropertyByteArray(propertyName)
            }
        }

        /**
         * Forwards each read straight to the Media3 FrameworkMediaDrm.
         */
        private class FrameworkMediaDrmPropertySource(
            private val frameworkMediaDrm: FrameworkMediaDrm
        ) : PropertyReader {
            override fun getPropertyString(propertyName: String): String {
                return frameworkMediaDrm.getPropertyString(propertyName)
            }

            override fun getPropertyByteArray(propertyName: String): ByteArray {
                return frameworkMediaDrm.getPropertyByteArray(propertyName)
            }
        }
    }
}
