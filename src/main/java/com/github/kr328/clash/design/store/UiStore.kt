/*
 * Keeps UI settings in the private "ui" shared preferences file. enableVpn is read and written
 * through a Store delegate and reads true until it is first set.
 */
package com.github.kr328.clash.design.store

import android.content.Context
import com.github.kr328.clash.common.store.Store
import com.github.kr328.clash.common.store.asStoreProvider

class UiStore(context: Context) {
    private val store = Store(context.getSharedPreferences("ui", Context.MODE_PRIVATE).asStoreProvider())

    var enableVpn: Boolean by store.boolean(key = "enable_vpn", defaultValue = true)
}
