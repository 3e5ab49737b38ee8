package com.github.kr328.clash.service.data

import androidx.room.Room
import androidx.room.RoomDatabase
import android.content.Context

/** The profile store: pending and imported profiles (Database_Impl is its Room implementation). */
abstract class Database : RoomDatabase() {
    abstract fun openPendingDao(): PendingDao
    abstract fun openImportedDao(): ImportedDao

    companion object {
        lateinit var database: Database
            private set

        /** Opens the store; the app does so when it starts. */
        fun open(context: Context) {
            database = Room.databaseBuilder(context, Database::class.java, "profiles").build()
        }
    }
}
