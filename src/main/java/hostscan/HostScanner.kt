package hostscan

import remotecontrol.StbType

/**
 * The host list of the local network's boxes. The list comes from the box-hosts setting: the
 * system property [HOSTS_PROPERTY], entries "host=TYPE" separated by commas or semicolons
 * (TYPE one of [StbType]). Entries with an unknown type are skipped.
 */
class HostScanner {

    class HostEntry(val stbType: StbType, val host: String)

    fun scanHosts(): Iterable<HostEntry> {
        val setting = System.getProperty(HOSTS_PROPERTY).orEmpty()
        return setting.split(',', ';').mapNotNull { entry ->
            val host = entry.substringBefore('=').trim()
            val type = StbType.values().firstOrNull { it.name.equals(entry.substringAfter('=', "").trim(), true) }
            if (host.isEmpty() || type == null) null else HostEntry(type, host)
        }
    }

    companion object {
        /** System property holding the box host list. */
        const val HOSTS_PROPERTY = "normeren.boxHosts"
    }
}
