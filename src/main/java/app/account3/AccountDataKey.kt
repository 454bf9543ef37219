/*
 * Lists the keys of the values an AccountData holds and pairs each with the string it is stored
 * under. The [] lookup in getAccountValue takes the enum constant itself, not this string.
 */
package app.account3

/**
 * Keys of the values held by an [AccountData], each with the value [dbValue] it is stored under.
 */
enum class AccountDataKey(internal val dbValue: String) {
    Civility("civility"),

    LastName("lastName"),

    FirstName("firstName"),

    Status("status"),

    SiebelId("siebelId"),

    OriginalSiebelId("originalSiebelId"),

    ProcableId("procableId"),

    AscId("ascId"),

    Logins("logins"),

    SuggestedLogins("suggestedLogins"),

    OttId("ottId"),

    /**
     * Per-service values share a dotted prefix such as "ott.", but the id key of the same service,
     * OttId, is stored flat as "ottId".
     */
    OttOperator("ott.operator"),

    OttStatus("ott.status"),

    WhiteLabelContractId("whiteLabel.contractId"),

    WhiteLabelExternalId("whiteLabel.externalId"),

    WhiteLabelOperator("whiteLabel.operator"),

    WhiteLabelStatus("whiteLabel.status"),

    OmtId("omtId"),

    OmtOperator("omt.operator"),

    OmtServices("omt.services"),

    OmtStatus("omt.status"),

    NextTvId("nexttvId"),

    NextTvOperator("nexttv.operator"),

    NextTvServices("nexttv.services"),

    NextTvStatus("nexttv.status"),

    RmcSportOffer("rmcsport.offer"),

    RmcSportStatus("rmcsport.status"),

    RmcSportUrl("rmcsport.url"),

    StartOver("startover"),

    Npvr("npvr"),

    RightsStatus("rights.status"),

    Geolocation("geolocation")
}
