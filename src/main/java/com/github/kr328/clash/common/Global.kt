package com.github.kr328.clash.common

import android.app.Application

/** The application, set when the app starts. */
object Global {
    lateinit var application: Application
        private set

    fun init(application: Application) {
        this.application = application
    }
}
