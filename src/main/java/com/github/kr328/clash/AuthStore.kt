/*
 * Persists one portal session in the private "auth" preferences: save writes the id and name, load
 * returns null unless an id is stored and turns a missing name into "", and clear removes every
 * key in that file.
 */
package com.github.kr328.clash

import android.content.Context

/** The signed-in identity, kept in the app's private preferences. */
class AuthStore(context: Context) {
    private val preferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    fun load(): PortalSession? {
        val id = preferences.getString(KEY_SESSION, null) ?: return null
        return PortalSession(id, preferences.getString(KEY_NAME, null).orEmpty())
    }

    fun save(session: PortalSession) {
        preferences.edit().putString(KEY_SESSION, session.id).putString(KEY_NAME, session.name).apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }

    private companion object {
        const val KEY_SESSION = "session"
        const val KEY_NAME = "name"
    }
}
