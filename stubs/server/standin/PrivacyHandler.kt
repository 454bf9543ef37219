/*
 * Stand-in for the privacy consent service (the app's PrivacyWebService): the consent questions
 * of each step of the consent flow ("parcours"), as given by the test, and the answers each line
 * sends, kept per line number. Served under the "privacy/" path of the base URL (and
 * "privacy-rbp/" for the RBP end point mode).
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class PrivacyHandler(
    /** The token the signed-in line sends in the casauthenticationtoken header. */
    private val token: String,
    /** Or any token of the sign-in stand-in (the start command's backend). */
    private val cas: CasHandler? = null,
) : ServiceHandler {

    constructor(cas: CasHandler) : this("", cas)

    /** One consent question, as the service describes it. */
    class Question(
        val typeConsent: String,
        val shortQuestion: String,
        val longQuestion: String = "",
        val defaultValue: Boolean = false,
        /** The consent's short name (More > Recommendations labels its switch with it). */
        val label: String? = null,
    )

    private class Step(val title: String, val header: String, val footer: String, val questions: List<Question>)

    private class Answer(val value: Boolean, val date: String)

    private val gson = Gson()
    private val steps = ConcurrentHashMap<String, Step>()
    private val answers = ConcurrentHashMap<String, MutableMap<String, Answer>>()
    private val incompatible = ConcurrentHashMap.newKeySet<String>()

    /** Sets the questions asked in the given step of the consent flow. */
    fun ask(parcours: String, title: String, header: String, vararg questions: Question, footer: String = "") = apply {
        steps[parcours] = Step(title, header, footer, questions.toList())
    }

    /** Marks a line as one the service refuses ("error.incompatible_user"). */
    fun refuseLine(number: String) = apply { incompatible.add(number) }

    /** The answers a line sent, by consent type. */
    fun consentsOf(number: String): Map<String, Boolean> = answers[number].orEmpty().mapValues { it.value.value }

    override fun handle(request: StandInRequest): StandInResponse? {
        val path = when {
            request.path.startsWith("/privacy/") -> request.path.removePrefix("/privacy/")
            request.path.startsWith("/privacy-rbp/") -> request.path.removePrefix("/privacy-rbp/")
            else -> return null
        }
        val parts = path.split('/')
        if (parts.size != 3 || request.query["platform"] != "smartphones") return StandInResponse.notFound()
        val (endpoint, number, _) = parts
        if (request.headers["casauthenticationtoken"] != token && cas?.loginOf(request.headers["casauthenticationtoken"]) == null) {
            return error(401, "error.unauthorized", "bad token")
        }
        if (number in incompatible) {
            return error(403, "error.incompatible_user", "line not eligible")
        }
        return when {
            endpoint == "iscgu" && request.method == "GET" -> config(number, request.query["parcours"])
            endpoint == "cgusigne" && request.method == "POST" -> sign(number, request.text)
            else -> StandInResponse.notFound()
        }
    }

    /**
     * The questions of the step. The request steps (REQUEST_OPTOUT, REQUEST_OPTIN_ALL) ask only
     * what the line has not answered yet; every other step lists all of them with the line's
     * current values.
     */
    private fun config(number: String, parcours: String?): StandInResponse {
        val step = parcours?.let { steps[it] } ?: return StandInResponse.json("{\"display\":false,\"consentQuestions\":[]}")
        val given = answers[number].orEmpty()
        val asked = if (parcours.startsWith("REQUEST_OPT")) step.questions.filter { it.typeConsent !in given } else step.questions
        val json = JsonObject()
        json.addProperty("title", step.title)
        json.addProperty("header", step.header)
        json.addProperty("footer", step.footer)
        json.addProperty("display", asked.isNotEmpty())
        json.add("consentQuestions", gson.toJsonTree(asked.map { q ->
            val answer = given[q.typeConsent]
            mapOf(
                "typeConsent" to q.typeConsent,
                "label" to q.label,
                "shortQuestion" to q.shortQuestion,
                "longQuestion" to q.longQuestion,
                "defaultValue" to q.defaultValue,
                "currentValue" to (answer?.value ?: q.defaultValue),
                "lastModificationDate" to answer?.date,
                "consentExpired" to false,
            )
        }))
        return StandInResponse.json(json.toString())
    }

    private fun sign(number: String, body: String): StandInResponse {
        val consents = gson.fromJson(body, JsonObject::class.java)?.getAsJsonArray("consents")
            ?: return error(400, "error.bad_request", "no consents")
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(Date())
        val line = answers.getOrPut(number) { ConcurrentHashMap() }
        consents.forEach {
            val consent = it.asJsonObject
            line[consent.get("typeConsent").asString] = Answer(consent.get("value").asBoolean, date)
        }
        return StandInResponse.json("{}")
    }

    private fun error(status: Int, code: String, message: String) =
        StandInResponse.json("{\"code\":\"$code\",\"message\":\"$message\"}", status)
}
