package com.github.kr328.clash.remote

import android.content.Context

@Suppress("UNUSED_PARAMETER")
class FilesClient(context: Context) {
    /** The running profile's name, null when stopped. */
    fun currentProfile(): String? = Remote.broadcasts.currentProfile
}
