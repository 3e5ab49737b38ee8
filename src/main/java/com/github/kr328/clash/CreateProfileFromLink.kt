/*
 * Creates a profile through the manager, then patches it with the name, the given url and an
 * update interval; both calls use the same uuid, which is returned. The query's type selects File
 * only for "file" in any letter case; any other type, or none, means Url.
 */
package com.github.kr328.clash

import android.net.Uri
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import dev.bridge.client.R
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Creates a profile from the import link's query parameters and points it at [url].
 */
internal suspend fun createProfileFromLink(
    manager: IProfileManager,
    data: Uri,
    activity: ExternalControlActivity,
    url: String,
): UUID {
    val type =
        if (data.getQueryParameter("type")?.lowercase(Locale.getDefault()) == "file") {
            Profile.Type.File
        } else {
            Profile.Type.Url
        }
    val name =
        data.getQueryParameter("name")
            ?: activity.getString(R.string.new_profile)
    val interval = data.getQueryParameter("update-interval")?.toLongOrNull() ?: 0L
    // Minutes, at least 15: "5" gives 15 (900000 ms), while "0", a negative number or non-numeric
    // text gives 0.
    val intervalMinutes = if (interval <= 0) 0L else interval.coerceAtLeast(15L)
    val intervalMillis = TimeUnit.MINUTES.toMillis(intervalMinutes)
    val uuid = manager.create(type, name)
    manager.patch(uuid, name, url, intervalMillis, null)
    return uuid
}
