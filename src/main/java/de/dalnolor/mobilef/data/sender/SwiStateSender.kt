package de.dalnolor.mobilef.data.sender

import de.dalnolor.mobilef.data.net.Urls

/**
 * Sends a project's new switch state to set_swi_state.php of the server of that level. onDone
 * runs when the answer comes, success or error; with no server for the level nothing is sent.
 */
object SwiStateSender {
    fun sendSwiState(level: Int, projectId: Int, state: Int, onDone: () -> Unit) {
        sendState(level, Urls.getSetSwiStateUrl(), projectId, "swiState", state, onDone)
    }
}
