/*
 * Holds the privacy settings as one process-wide instance. Callers get a builder from newBuilder,
 * chain setters over defaults seeded in the builder's init, and call build. Build checks that
 * privacySource was given, has the companion construct a PrivacyConfiguration from the builder's
 * current fields and store it, then returns it through getInstance. Each build replaces the stored
 * instance, and getInstance throws IllegalStateException before the first one. Both durations are
 * kept in minutes.
 */
package dalrera.privacy

import webservice.WebServiceFlavor

/**
 * Configuration of the privacy services
 */
class PrivacyConfiguration(
    /** defines which web service end point is used */
    private val webServiceFlavor: WebServiceFlavor,

    /**
     * whether the consent request may be cancelled
     */
    private val allowCancelConsentRequest:Boolean,

    /**
     * The duration in minutes for the request consents
     */
    private val gelDurationForRequestConsentsInMinute: Long,

    /**
     * The duration in minutes for the status consents
     */
    private val gelDurationForStatusConsentsInMinute: Long,

    /** the unique identifier defining the origin of the privacy settings */
    val privacySource: String,

    /**
     * The local consent file
     */
    private val localConsentFile: String?,


    /**
     * The local vendor file
     */
    private val localVendorFile: String?,

    /**
     * Url to display the full privacy policy
     */
    private val privacyPolicyUrl: String?,


    /**
     * Url to display the vendor list page
     */
    private val vendorListUrl: String?,

    /**
     * whether opt-in consents are requested
     */
    private val requestOptInConsents: Boolean,


    /**
     * whether opt-out consents are requested
     */
    private val requestOptOutConsents: Boolean,

    val gelType:GelType,

    val endPointMode: EndPointMode,

    ) {

    fun isAllowCancelConsentRequest(): Boolean {
        return allowCancelConsentRequest
    }

    /**
     * Returns the stored value in minutes; the builder defaults it to 1440, one day.
     */
    fun getGelDurationForRequestConsents(): Long {
        return gelDurationForRequestConsentsInMinute
    }

    /**
     * Also in minutes, with the same one-day default as the request duration.
     */
    fun getGelDurationForStatusConsents(): Long {
        return gelDurationForStatusConsentsInMinute
    }

    fun getPrivacyPolicyUrl(): String? {
        return privacyPolicyUrl
    }

    fun isRequestOptInConsents(): Boolean {
        return requestOptInConsents
    }

    fun isRequestOptOutConsents(): Boolean {
        return requestOptOutConsents
    }

    fun getVendorListUrl(): String? {
        return vendorListUrl
    }

    /**
     * Is DEFAULT_FLAVOR (PROD) unless the builder's setWebServiceFlavor was called.
     */
    fun getWebServiceFlavor(): WebServiceFlavor {
        return webServiceFlavor
    }

    /**
     * Picked through setGelType; the builder starts at APPLICATION.
     */
    enum class GelType {
        APPLICATION,
        USER,
    }

    /**
     * The builder starts at DEFAULT, and its setter is private, so only the builder class itself
     * can change it.
     */
    enum class EndPointMode {
        DEFAULT,
        RBP,
    }

    /**
     * Builder
     */
    class PrivacyConfigurationBuilder {
        /**
         * Readable so the companion's build can copy them; setters are private, so outside code
         * changes them only through the chain methods below.
         */
        var webServiceFlavor: WebServiceFlavor
            private set
        var allowCancelConsentRequest: Boolean
            private set
        var gelDurationForRequestConsentsInMinute: Long
            private set
        var gelDurationForStatusConsentsInMinute: Long
            private set
        var localConsentFile: String?
            private set
        var localVendorFile: String?
            private set
        var privacyPolicyUrl: String?
            private set
        var privacySource: String?
            private set
        var vendorListUrl: String?
            private set
        /**
         * Defaults: opt-in consents requested, opt-out consents not.
         */
        var requestOptInConsents = true
            private set
        var requestOptOutConsents = false
            private set
        var gelType = GelType.APPLICATION
            private set
        var endPointMode = EndPointMode.DEFAULT
            private set

        /**
         * Together with the property initializers above, gives every field a value before any
         * setter runs; privacySource starts null so build can tell it was never set.
         */
        init {
            allowCancelConsentRequest = false
            webServiceFlavor = getDefaultFlavor()
            // 24 * 60 = 1440 minutes.
            gelDurationForRequestConsentsInMinute = 24*60 // 1 jour
            gelDurationForStatusConsentsInMinute = 24*60 // 1 jour
            localConsentFile = null
            localVendorFile = null
            privacyPolicyUrl = null
            privacySource = null
            vendorListUrl = null
        }

        /**
         * Like every setter here, stores the value and returns this builder so calls can be
         * chained.
         */
        fun setWebServiceFlavor(webServiceFlavor: WebServiceFlavor): PrivacyConfigurationBuilder {
            this.webServiceFlavor = webServiceFlavor
            return this
        }


        fun setAllowCancelConsentRequest(allowCancelConsentRequest:Boolean): PrivacyConfigurationBuilder {
            this.allowCancelConsentRequest = allowCancelConsentRequest
            return this
        }

        /**
         * Fails with IllegalStateException when setPrivacySource was never called; otherwise
         * replaces the shared instance and returns it, so after two builds only the second is
         * reachable through getInstance.
         */
        fun build(): PrivacyConfiguration {
            checkNotNull(this.privacySource) { "privacySource should be set" }

            // Must run before getInstance, which would otherwise throw or return an earlier
            // configuration.
            PrivacyConfiguration.build(this)
            return  getInstance()
        }

        fun setGelDurationForRequestConsents(gelDurationForRequestConsentsInMinute: Long ): PrivacyConfigurationBuilder {
            this.gelDurationForRequestConsentsInMinute = gelDurationForRequestConsentsInMinute
            return this
        }

        fun setGelDurationForStatusConsents(gelDurationForStatusConsentsInMinute: Long ): PrivacyConfigurationBuilder {
            this.gelDurationForStatusConsentsInMinute = gelDurationForStatusConsentsInMinute
            return this
        }
        fun setGelType(gelType: GelType ): PrivacyConfigurationBuilder {
            this.gelType = gelType
            return this
        }


        /**
         * Takes a non-null String, so once set the URL cannot be reset to null through this
         * builder.
         */
        fun setPrivacyPolicyUrl(privacyPolicyUrl: String): PrivacyConfigurationBuilder {
            this.privacyPolicyUrl = privacyPolicyUrl
            return this
        }


        /**
         * Required: build throws unless this was called.
         */
        fun setPrivacySource(privacySource: String): PrivacyConfigurationBuilder {
            this.privacySource = privacySource
            return this
        }

        fun setRequestOptInConsents(requestOptInConsents: Boolean): PrivacyConfigurationBuilder {
            this.requestOptInConsents = requestOptInConsents
            return this
        }

        fun setRequestOptOutConsents(requestOptOutConsents: Boolean): PrivacyConfigurationBuilder {
            this.requestOptOutConsents = requestOptOutConsents
            return this
        }

        fun setVendorListUrl(vendorListUrl: String): PrivacyConfigurationBuilder {
            this.vendorListUrl = vendorListUrl
            return this
        }

    }

    companion object {
        private val DEFAULT_FLAVOR = WebServiceFlavor.PROD
        /**
         * Last built configuration; null until the first build.
         */
        private var instance: PrivacyConfiguration? = null

        private fun setInstance(newInstance: PrivacyConfiguration?) {
            instance = newInstance
        }

        /**
         * Throws IllegalStateException until some builder's build has run.
         */
        @Throws(IllegalStateException::class)
        fun getInstance(): PrivacyConfiguration  {
            check(instance != null) { "PrivacyConfiguration not initialized" }
            // The !! follows the check above; instance is a mutable property, so the compiler does
            // not smart-cast it.
            return instance!!
        }

        /**
         * Also used by the builder's init to seed webServiceFlavor.
         */
        fun getDefaultFlavor(): WebServiceFlavor = DEFAULT_FLAVOR


        /**
         * Each call gives a fresh builder with default values; building it still overwrites the
         * shared instance.
         */
        fun newBuilder(): PrivacyConfigurationBuilder {
            return PrivacyConfigurationBuilder()
        }

        /**
         *  Creates and stores a new instance.
         *
         *  @param builder The builder to configure the new instance.
         */
        private fun build(builder: PrivacyConfigurationBuilder) {
            // Arguments follow the constructor's parameter order; privacySource!! holds because
            // the builder's build checked it first.
            setInstance(PrivacyConfiguration(
                builder.webServiceFlavor,
                builder.allowCancelConsentRequest,
                builder.gelDurationForRequestConsentsInMinute,
                builder.gelDurationForStatusConsentsInMinute,
                builder.privacySource!!,
                builder.localConsentFile,
                builder.localVendorFile,
                builder.privacyPolicyUrl,
                builder.vendorListUrl,
                builder.requestOptInConsents,
                builder.requestOptOutConsents,
                builder.gelType,
                builder.endPointMode
            ))
        }
    }
}
