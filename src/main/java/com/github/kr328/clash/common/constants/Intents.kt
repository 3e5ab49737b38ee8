/*
 * String constants shared by whoever sends and receives these intents: three command actions and
 * three state broadcasts, all under the dev.bridge.client prefix, plus the key for a name extra.
 */
package com.github.kr328.clash.common.constants

object Intents {
    const val ACTION_START_CLASH = "dev.bridge.client.action.START_CLASH"
    const val ACTION_STOP_CLASH = "dev.bridge.client.action.STOP_CLASH"
    const val ACTION_TOGGLE_CLASH = "dev.bridge.client.action.TOGGLE_CLASH"
    const val ACTION_CLASH_STARTED = "dev.bridge.client.intent.action.CLASH_STARTED"
    const val ACTION_CLASH_STOPPED = "dev.bridge.client.intent.action.CLASH_STOPPED"
    const val ACTION_CLASH_REQUEST_STOP = "dev.bridge.client.intent.action.CLASH_REQUEST_STOP"

    const val EXTRA_NAME = "name"
}
