package de.dalnolor.mobilef.data.sender

import de.dalnolor.mobilef.data.net.ApiRequests
import de.dalnolor.mobilef.data.net.Urls
import de.dalnolor.mobilef.data.server.ServerConfig
import org.json.JSONObject

/**
 * Sends a project's new button state to set_btn_state.php of the server of that level. onDone
 * runs when the answer comes, success or error; with no server for the level nothing is sent.
 */
object ButtonStateSender {
    fun sendButtonState(level: Int, projectId: Int, state: Int, onDone: () -> Unit) {
        sendState(level, Urls.getSetBtnStateUrl(), projectId, "btnState", state, onDone)
    }
}

// Posts {"projectid": projectId, key: state} to the path on the server of that level.
internal fun sendState(level: Int, path: String, projectId: Int, key: String, state: Int, onDone: () -> Unit) {
    val server = ServerConfig.fromId(level) ?: return
    val body = JSONObject()
    body.put("projectid", projectId)
    body.put(key, state)
    ApiRequests.RequestHelper.postJson(server, path, body.toString(),
        ApiRequests.ResponseCallback { _, _ -> onDone() })
}
