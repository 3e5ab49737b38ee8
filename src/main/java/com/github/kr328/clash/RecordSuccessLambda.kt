package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

/**
 * Profile-manager block used by `recordSuccess` to look up the active profile.
 */
suspend fun recordSuccessLambda(manager: IProfileManager): Any? =
    manager.queryActive()
