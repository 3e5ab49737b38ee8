/*
 * Outcomes of a start request: blocked without login, needing the VPN permission intent, or
 * started.
 */
package com.github.kr328.clash.util

import android.content.Intent

sealed class ClashStartResult {
    // 未登录则不允许启动代理服务。
    data class BlockedNotLoggedIn(
        val message: String = "请先登录账号",
    ) : ClashStartResult()

    data class NeedVpnPermission(
        val intent: Intent,
    ) : ClashStartResult()

    object Started : ClashStartResult()
}
