/*
 * Stand-in for the CDN the core services read their configuration files from (the app's
 * CdnService, under "cdn/" of the base URL): splash settings and pictures, more-info settings and
 * files, and the operator's application list. It serves what a test or the start data has published,
 * per client id (the app's package name).
 */
package standin

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap

class CdnHandler : ServiceHandler {

    private val gson = Gson()

    private class Splash(
        val version: Int,
        val language: List<String>,
        val size: List<String>,
        val orientation: List<String>,
        val images: List<String>,
    )

    private class MoreInfoFile(val version: String, val language: List<String>, val languageDefault: String, val file: String)

    private class Application(val packageName: String, val name: String, val description: String, val icon: String)

    private val splash = ConcurrentHashMap<String, Splash>()
    /** Picture bytes by "client/version/language/resolution/orientation/name". */
    private val pictures = ConcurrentHashMap<String, ByteArray>()
    /** More-info entries by client, then device ("tv", "mobile"), then page type. */
    private val moreInfo = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, MutableList<MoreInfoFile>>>>()
    /** More-info file contents by "client/version/language/file". */
    private val moreInfoFiles = ConcurrentHashMap<String, String>()
    private val applications = ConcurrentHashMap<String, MutableList<Application>>()

    /** Publishes the splash settings of a client, replacing the previous ones. */
    fun publishSplash(clientId: String, version: Int, languages: List<String>, sizes: List<String>, orientations: List<String>, images: List<String>) {
        splash[clientId] = Splash(version, languages, sizes, orientations, images)
    }

    /** Publishes one splash picture file. */
    fun publishPicture(clientId: String, version: Int, language: String, resolution: String, orientation: String, name: String, bytes: ByteArray) {
        pictures["$clientId/$version/$language/$resolution/$orientation/$name"] = bytes
    }

    /** Publishes one more-info file for a device and page type, with its content. */
    fun publishMoreInfo(clientId: String, device: String, type: String, version: String, languages: List<String>, languageDefault: String, file: String, content: String) {
        moreInfo.getOrPut(clientId) { ConcurrentHashMap() }.getOrPut(device) { ConcurrentHashMap() }
            .getOrPut(type) { mutableListOf() }.add(MoreInfoFile(version, languages, languageDefault, file))
        for (language in languages) {
            moreInfoFiles["$clientId/$version/$language/$file"] = content
        }
    }

    /** Adds one application to the application list of a client. */
    fun publishApplication(clientId: String, packageName: String, name: String, description: String, icon: String) {
        applications.getOrPut(clientId) { mutableListOf() }.add(Application(packageName, name, description, icon))
    }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.method != "GET" || !request.path.startsWith("/cdn/")) return null
        val parts = request.path.removePrefix("/cdn/").split('/')
        val clientId = parts[0]
        return when {
            parts.size == 3 && parts[1] == "splash" && parts[2] == "settings.json" -> splashSettings(clientId)
            parts.size == 5 && parts[1] == "splash" -> splashPicture(clientId, parts[2], parts[3], parts[4], request.query["param"].orEmpty())
            parts.size == 3 && parts[1] == "moreinfo" && parts[2] == "settings.json" -> moreInfoSettings(clientId)
            parts.size == 5 && parts[1] == "moreinfo" ->
                moreInfoFiles["$clientId/${parts[2]}/${parts[3]}/${parts[4]}"]?.let { StandInResponse(200, it, "text/html") }
                    ?: StandInResponse.notFound()
            parts.size == 2 && parts[1] == "applications.json" -> StandInResponse.json(gson.toJson(applications[clientId].orEmpty()))
            else -> null
        }
    }

    private fun splashSettings(clientId: String): StandInResponse {
        val settings = splash[clientId] ?: return StandInResponse.notFound()
        return StandInResponse.json(gson.toJson(settings))
    }

    /** The param names the orientation and the file: "orientation=landscape;density=splash1.png". */
    private fun splashPicture(clientId: String, version: String, language: String, resolution: String, param: String): StandInResponse {
        val values = param.split(';').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val key = "$clientId/$version/$language/$resolution/${values["orientation"]}/${values["density"]}"
        val bytes = pictures[key] ?: return StandInResponse.notFound()
        return StandInResponse(200, bytes, "image/png")
    }

    private fun moreInfoSettings(clientId: String): StandInResponse {
        val devices = moreInfo[clientId] ?: return StandInResponse.notFound()
        val body = devices.mapValues { (_, types) ->
            types.map { (type, files) -> mapOf("type" to type, "files" to files) }
        }
        return StandInResponse.json(gson.toJson(body))
    }
}
