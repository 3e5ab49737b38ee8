/*
 * At process start, stores this application in Global, then opens Database and initialises Remote,
 * each with this context.
 */
package com.github.kr328.clash

import android.app.Application
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.data.Database

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Global.init(this)
        Database.open(this)
        Remote.init(this)
    }
}
