/*
 * Keeps three fixed server entries at levels 1 to 3. Each entry has a host, a current HTTP/HTTPS
 * choice and a fallback scheme, and the code probes each server for the security levels it
 * supports. initialize() gives the primary a default host and clears secondary or fallback entries
 * whose host repeats a higher-priority one, passing an HTTPS preference upward. refresh() resets
 * the shared retry budget and starts fetchConfig() for all three. Each callback either flips the
 * scheme and retries, reports failure through the JsonCallback, or stores the highest known mode
 * and saves preferences.
 */
package de.dalnolor.mobilef.data.server

import de.dalnolor.mobilef.data.codec.XorStringCodec
import de.dalnolor.mobilef.data.identity.UserInfo
import de.dalnolor.mobilef.data.net.ApiRequests
import de.dalnolor.mobilef.data.net.AppError
import de.dalnolor.mobilef.data.net.Urls
import de.dalnolor.mobilef.data.prefs.PreferenceStore
import de.dalnolor.mobilef.data.project.Project
import de.dalnolor.mobilef.view._application.JsonCallback
import de.dalnolor.mobilef.view.util.cleanText
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class ServerConfig private constructor(@JvmField val level: Int) {
    companion object {
        private val primaryServer = ServerConfig(1)
        /**
         * The secondary and fallback entries start with an empty host and marked invalid, so
         * hasHost() is false for them until setUrl() is called.
         */
        private val secondaryServer = ServerConfig(2).reset()
        private val fallbackServer = ServerConfig(3).reset()
        /**
         * One budget is shared by all three servers and all their retries. Every transport error
         * takes one from it, and refresh() restores it to 10.
         */
        private var retryLimit = 10

        @JvmStatic fun getPrimaryServer() = primaryServer
        @JvmStatic fun getSecondaryServer() = secondaryServer
        @JvmStatic fun getFallbackServer() = fallbackServer
        @JvmStatic fun getPrimaryServerConfig() = primaryServer
        @JvmStatic fun getSecondaryServerConfig() = secondaryServer
        @JvmStatic fun getFallbackServerConfig() = fallbackServer

        /**
         * Matches the id against each entry's level, so 2 gives the secondary entry and anything
         * outside 1 to 3 gives null.
         */
        fun fromId(id: Int): ServerConfig? {
            return when (id) {
                primaryServer.level -> primaryServer
                secondaryServer.level -> secondaryServer
                fallbackServer.level -> fallbackServer
                else -> null
            }
        }

        fun initialize() {
            if (!primaryServer.hasHost()) {
                primaryServer.setUrl("app-server.example")
            }
            // Before a duplicate entry is cleared, a true fallbackHttps on it forces the primary
            // onto HTTPS as well.
            if (primaryServer.host == secondaryServer.host) {
                if (secondaryServer.fallbackHttps) {
                    primaryServer.useHttps = true
                    primaryServer.fallbackHttps = true
                }
                secondaryServer.reset()
            }
            if (primaryServer.host == fallbackServer.host) {
                if (fallbackServer.fallbackHttps) {
                    primaryServer.useHttps = true
                    primaryServer.fallbackHttps = true
                }
                fallbackServer.reset()
            }
            // This check runs after the two above, so a fallback already cleared by them has an
            // empty host here.
            if (secondaryServer.host == fallbackServer.host) {
                if (fallbackServer.fallbackHttps) {
                    secondaryServer.useHttps = true
                    secondaryServer.fallbackHttps = true
                }
                fallbackServer.reset()
            }
        }

        fun fetchConfig(config: ServerConfig, onServerFail: JsonCallback?, tryInsecure: Boolean) {
            // Empty hosts are skipped. With tryInsecure set, only entries currently on plain HTTP
            // go on, and they are moved to HTTPS with a matching fallback.
            if (!config.hasHost() || (tryInsecure && config.useHttps)) return
            if (tryInsecure) {
                config.useHttps = true
                config.fallbackHttps = true
            }

            // The request URL is the base URL, then the server-info path, then the level number.
            val url = config.getBaseUrl() + Urls.serverInfoUrl + config.level
            ApiRequests.RequestHelper.getJson(url, object : ApiRequests.ResponseCallback {
                override fun onResult(json: JSONObject?, error: AppError?) {
                    // valid is cleared first and stays false after a transport error, a null body,
                    // or an exception thrown before any branch sets it.
                    config.valid = false
                    if (error != null && error.state) {
                        retryLimit--
                        if (config.useHttps == config.fallbackHttps && retryLimit > 0) {
                            config.useHttps = !config.useHttps
                            fetchConfig(config, onServerFail, false)
                        } else {
                            onServerFail?.onResponse(config.level, null,
                                AppError(true, config.level, config.getFallbackBaseUrl()))
                        }
                        return
                    }
                    if (json != null) {
                        val serverJson: JSONObject
                        try {
                            if (!json.has("server")) {
                                config.valid = true
                                onServerFail?.onResponse(config.level, null,
                                    AppError(true, config.level, "SERVER SECURITY ERROR\n${config.getFallbackBaseUrl()}"))
                                return
                            }
                            serverJson = json.get("server") as JSONObject
                            if (!serverJson.has("slevel")) {
                                config.valid = true
                                onServerFail?.onResponse(config.level, null,
                                    AppError(true, config.level, "SECURITY LEVELS ERROR\n${config.getFallbackBaseUrl()}"))
                                return
                            }
                            // Each entry becomes an Int. Strings are parsed, and anything that
                            // cannot be parsed counts as 1.
                            val slevel = serverJson.get("slevel") as JSONArray
                            val slevels = ArrayList<Int>()
                            for (k in 0 until slevel.length()) {
                                val levelVal = slevel.get(k)
                                slevels.add(when (levelVal) {
                                    is Int -> levelVal
                                    is String -> {
                                        try { levelVal.toInt() } catch (ignored: Exception) { 1 }
                                    }
                                    else -> {
                                        try { slevel.get(k).toString().toInt() } catch (ignored: Exception) { 1 }
                                    }
                                })
                            }
                            // An empty array is reported as a failure, yet the entry is still
                            // marked valid.
                            if (slevels.isEmpty()) {
                                config.valid = true
                                onServerFail?.onResponse(config.level, null,
                                    AppError(true, config.level, "EMPTY SECURITY ERROR\n${config.getFallbackBaseUrl()}"))
                            } else {
                                config.valid = true
                                config.securityLevels.setMode(
                                    XorStringCodec.CodecUtil.maxKnownMode(slevels))
                            }
                            // The scheme that just got a parsed reply becomes the fallback and is
                            // saved, including when the array was empty.
                            config.fallbackHttps = config.useHttps
                            PreferenceStore.PreferenceSync.savePreferences()
                        } catch (ignored: Exception) {
                            return
                        }
                        try {
                            // The server name is optional. When present, it is cleaned and becomes
                            // hostOverride, which getEffectiveHost() prefers.
                            if (!serverJson.has("server_name")) return
                            config.hostOverride = serverJson.getString("server_name").cleanText()
                        } catch (ignored: Exception) {}
                    }
                }
            })
        }

        fun refresh(onServerFail: JsonCallback, tryInsecure: Boolean) {
            retryLimit = 10
            fetchConfig(primaryServer, onServerFail, tryInsecure)
            fetchConfig(secondaryServer, onServerFail, tryInsecure)
            fetchConfig(fallbackServer, onServerFail, tryInsecure)
        }
    }

    @JvmField val status = UserInfo()
    private var host = "www.app-server.example"
    private var hostOverride = ""
    var useHttps = true
        private set
    private var fallbackHttps = true
    @JvmField val securityLevels = XorStringCodec()
    private var valid = true
    @JvmField val projects = EntryList(ArrayList())

    fun isValid() = hasHost() && valid

    /**
     * Precedence runs from the server-sent name, to the configured host, to the level digit.
     */
    fun getEffectiveHost() = when {
        hostOverride.isNotEmpty() -> hostOverride
        host.isNotEmpty() -> host
        else -> level.toString()
    }

    // Grows on demand; clear() only resets the count so existing entries are reused.
    class EntryList(private val list: MutableList<Project>) : MutableList<Project> by list {
        /**
         * count is the number of logical entries. The backing list can hold more entries, kept for
         * reuse.
         */
        @JvmField var count = 0

        /**
         * Pads the list with fresh reset Projects until the index exists. For example, a size of 2
         * and index 4 appends three entries. The index is not checked against count.
         */
        fun getItem(index: Int): Project = if (index < list.size) {
            list[index]
        } else {
            list.add(Project().reset())
            getItem(index)
        }

        override fun get(index: Int): Project = getItem(index)

        /**
         * Overwrites the slot at count, first appending a placeholder when every slot is in use.
         */
        override fun add(element: Project): Boolean {
            if (list.size <= count) {
                list.add(Project().reset())
            }
            list[count] = element
            count++
            return true
        }

        override fun clear() {
            count = 0
        }

        override val size: Int
            get() = count

        override fun isEmpty() = count == 0

        /**
         * Iterates only the first count entries, through a subList view of the backing list.
         */
        override fun iterator() = list.subList(0, count).iterator()
    }

    fun hasHost() = host.isNotEmpty()

    /**
     * Hosts shorter than 6 characters give an empty URL; setUrl() already clears such hosts.
     */
    fun getBaseUrl(): String {
        return if (host.length < 6) "" else "${if (useHttps) "https" else "http"}://$host"
    }

    fun getFallbackBaseUrl(): String {
        return if (host.length < 6) "" else "${if (fallbackHttps) "https" else "http"}://$host"
    }

    fun setUrl(url: String) {
        var newUrl = url.trim().replace(" ", "").replace("\\", "/").lowercase(Locale.getDefault())
        if (newUrl.isEmpty()) {
            host = ""
            valid = false
            return
        }
        useHttps = !newUrl.startsWith("http://")
        fallbackHttps = useHttps
        if (newUrl.contains("://")) {
            newUrl = newUrl.split("://")[1]
        }
        host = if (newUrl.contains('/')) {
            newUrl.split('/')[0]
        } else {
            newUrl
        }
        // A host under 6 characters is rejected, which leaves the entry without a host and
        // invalid.
        if (host.length < 6) {
            host = ""
            valid = false
            useHttps = true
        } else {
            valid = true
        }
    }

    /**
     * Returns this so the companion initializers can chain it onto construction.
     */
    fun reset(): ServerConfig {
        host = ""
        valid = false
        useHttps = true
        fallbackHttps = true
        return this
    }
}
