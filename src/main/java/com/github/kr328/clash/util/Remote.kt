/*
 * Runs a block against the remote profile manager or proxy-core manager on Dispatchers.IO, with
 * the manager as the block's receiver, and returns the block's result. Each function has a Context
 * extension twin that ignores its Context, so callers inside a Context may use either form.
 */
package com.github.kr328.clash.util

import android.content.Context
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> withProfile(block: suspend IProfileManager.() -> T): T =
    withContext(Dispatchers.IO) { Remote.profile.block() }

@Suppress("UnusedReceiverParameter")
suspend fun <T> Context.withProfile(block: suspend IProfileManager.() -> T): T =
    withContext(Dispatchers.IO) { Remote.profile.block() }

suspend fun <T> withClash(block: suspend IClashManager.() -> T): T =
    withContext(Dispatchers.IO) { Remote.clash.block() }

@Suppress("UnusedReceiverParameter")
suspend fun <T> Context.withClash(block: suspend IClashManager.() -> T): T =
    withContext(Dispatchers.IO) { Remote.clash.block() }
