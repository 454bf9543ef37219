/*
 * Stand-in for the TV-options cart service (tvi/service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck):
 * adds the requested option (act=ADD_OPTION, option=<meta-option id>) to the customer's contract.
 * It is a billing stand-in: the order is refused until a test's own call accepts payments
 * (CatalogData.acceptPayments). On a secured line (TviOtpHandler), an order that carries a one-time
 * code (the otpCode header) or whose option forces the checkout needs the code the line expects. An
 * accepted option is then listed by the parc service.
 */
package standin

class TviCartHandler(
    private val data: CatalogData,
    private val cas: CasHandler,
    private val otp: TviOtpHandler,
) : ServiceHandler {

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.path != "/tvi/service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck") return null
        if (cas.loginOf(request.headers["casauthenticationtoken"]) == null) return tviError(data, 401, "invalidToken", "invalid token")
        val option = request.query["option"]
        if (request.query["act"] != "ADD_OPTION" || option == null ||
            !data.obj("tvi").getAsJsonObject("options").has(option)) {
            return tviError(data, 400, "invalidOption", "unknown option")
        }
        val line = request.query["idSiebel"] ?: request.query["line"]
        val expected = otp.expectedCode(line)
        val checkout = data.obj("tvi").getAsJsonObject("options").getAsJsonObject(option).get("forceToCheckout")?.asBoolean == true
        if (expected != null && (checkout || request.headers.containsKey("otpcode")) && request.headers["otpcode"] != expected) {
            return StandInResponse.json("{\"error\":\"API_FRONT: invalid otp code\"}", 401)
        }
        if (!data.paymentAccepted) return tviError(data, 402, "paymentRefused", "order refused")
        if (!data.tviSubscriptions.contains(option)) data.tviSubscriptions.add(option)
        return StandInResponse(200, "{}")
    }
}
