package com.github.kr328.clash.remote

import android.app.Application
import com.github.kr328.clash.service.ClashManager
import com.github.kr328.clash.service.ProfileManager
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager

/** The managers the app's screens use, served in-process; set going when the app starts. */
object Remote {
    lateinit var profile: IProfileManager
        private set
    lateinit var clash: IClashManager
        private set
    lateinit var broadcasts: Broadcasts
        private set

    fun init(application: Application) {
        profile = ProfileManager(application)
        clash = ClashManager()
        broadcasts = Broadcasts(application).apply { register() }
    }
}
