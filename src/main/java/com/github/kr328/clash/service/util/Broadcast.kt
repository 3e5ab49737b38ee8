package com.github.kr328.clash.service.util

import android.content.Context
import android.content.Intent

/** Sends a broadcast that only this app receives. */
fun Context.sendBroadcastSelf(intent: Intent) {
    sendBroadcast(intent.setPackage(packageName))
}
