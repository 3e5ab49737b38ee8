/*
 * Keeps app-level settings in the private "app" shared preferences, exposed as delegated
 * properties.
 */
package com.github.kr328.clash.store

import android.app.Application
import android.content.Context
import com.github.kr328.clash.common.store.Store
import com.github.kr328.clash.common.store.asStoreProvider

class AppStore(application: Application) {
    private val store = Store(
        application
            .getSharedPreferences("app", Context.MODE_PRIVATE)
            .asStoreProvider()
    )

    /**
     * Reads -1 until a value has been stored under "updated_at".
     */
    var updatedAt: Long by store.long(
        key = "updated_at",
        defaultValue = -1,
    )
}
