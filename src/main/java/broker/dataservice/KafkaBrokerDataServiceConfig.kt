package broker.dataservice

/**
 * KafkaBroker data service config
 *
 * @property endpoint of the KafkaBroker server
 * @property userAgent string
 * @property liveAudienceNodh use other endpoint as defined for NODH KafkaBroker server
 * @property vodAudienceNodh use other endpoint as defined for NODH KafkaBroker server
 */
data class KafkaBrokerDataServiceConfig(
    val appName: String,
    val endpoint: String,
    val userAgent: String,
    val liveAudienceEnabled: Boolean = false,
    val liveAudienceNodh: Boolean = false,
    val vodAudienceEnabled: Boolean = false,
    val vodAudienceNodh: Boolean = false,
    val qoeReportEnabled: Boolean = false,
    val errorReportEnabled: Boolean = false,
    val suiWorkaroundForAudienceEnabled: Boolean = false,
    val deviceId: String,
    val deviceModel: String,
    val deviceOs: String,
    val isTargetingAndroidTV: Boolean
) {
    /**
     * Replaces the generated toString, so a property added to the constructor is not printed until
     * it is also appended here.
     */
    override fun toString(): String {
        // Entries are joined by ", " with none after the last one; keep that pattern when adding a
        // property.
        return "KafkaBrokerDataServiceConfig(" +
                "appName=$appName, " +
                "endpoint=$endpoint, " +
                "userAgent=$userAgent, " +
                "liveAudienceEnabled=$liveAudienceEnabled, " +
                "liveAudienceNodh=$liveAudienceNodh, " +
                "vodAudienceEnabled=$vodAudienceEnabled, " +
                "vodAudienceNodh=$vodAudienceNodh, " +
                "qoeReportEnabled=$qoeReportEnabled, " +
                "errorReportEnabled=$errorReportEnabled, " +
                "suiWorkaroundForAudienceEnabled=$suiWorkaroundForAudienceEnabled, " +
                "deviceId=$deviceId, " +
                "deviceModel=$deviceModel, " +
                "deviceOs=$deviceOs, " +
                "isTargetingAndroidTV=$isTargetingAndroidTV" +
                ")"
    }
}
