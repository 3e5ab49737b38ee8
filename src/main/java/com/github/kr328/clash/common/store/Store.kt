/*
 * Adapts a long/boolean key-value source into Kotlin property delegates. asStoreProvider backs
 * StoreProvider with SharedPreferences and writes each change with apply, which updates memory at
 * once and saves to disk in the background. Store.long and Store.boolean return delegates that
 * read from the provider on every get, giving the default when the key is absent, and write on
 * every set, caching nothing; e.g. var x by store.long("k", 0L) reads 0 until x is first assigned.
 */
package com.github.kr328.clash.common.store

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

interface StoreProvider {
    fun getLong(key: String, defaultValue: Long): Long
    fun setLong(key: String, value: Long)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun setBoolean(key: String, value: Boolean)
}

fun SharedPreferences.asStoreProvider(): StoreProvider = object : StoreProvider {
    override fun getLong(key: String, defaultValue: Long) = this@asStoreProvider.getLong(key, defaultValue)
    override fun setLong(key: String, value: Long) = edit().putLong(key, value).apply()
    override fun getBoolean(key: String, defaultValue: Boolean) = this@asStoreProvider.getBoolean(key, defaultValue)
    override fun setBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()
}

/** Typed properties kept under keys of a StoreProvider. */
class Store(val provider: StoreProvider) {
    fun long(key: String, defaultValue: Long) = object : ReadWriteProperty<Any, Long> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = provider.getLong(key, defaultValue)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) = provider.setLong(key, value)
    }

    fun boolean(key: String, defaultValue: Boolean) = object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = provider.getBoolean(key, defaultValue)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) = provider.setBoolean(key, value)
    }
}
