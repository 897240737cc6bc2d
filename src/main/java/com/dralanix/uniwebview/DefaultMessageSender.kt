package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 * Hands a web view's events to the engine: the receiver is the engine object named like the view, the
 * method is the event name.
 */
class DefaultMessageSender {
    fun sendMessage(receiver: String, event: String, payload: String) {
        UnityPlayer.UnitySendMessage(receiver, event, payload)
    }
}

/** The payload every event carries: strings, "" where unused. */
internal fun payload(identifier: String = "", resultCode: String = "", data: String = ""): String =
    JSONObject().put("identifier", identifier).put("resultCode", resultCode).put("data", data).toString()
