package de.dalnolor.mobilef.data.sender

import de.dalnolor.mobilef.data.net.ApiRequests
import de.dalnolor.mobilef.data.net.Urls
import de.dalnolor.mobilef.data.server.ServerConfig
import org.json.JSONObject

/**
 * Sends a project's new switch state to set_swi_state.php of the server of that level. onDone
 * runs when the answer comes, success or error; with no server for the level nothing is sent.
 */
object SwiStateSender {
    fun sendSwiState(level: Int, projectId: Int, state: Int, onDone: () -> Unit) {
        val server = ServerConfig.fromId(level) ?: return
        val body = JSONObject()
        body.put("projectid", projectId)
        body.put("swiState", state)
        ApiRequests.RequestHelper.postJson(server, Urls.getSetSwiStateUrl(), body.toString(),
            ApiRequests.ResponseCallback { _, _ -> onDone() })
    }
}
