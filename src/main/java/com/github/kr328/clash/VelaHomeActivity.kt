/*
 * Shows either the login screen or the home tab, chosen by Compose state the activity holds, and
 * drives connecting and disconnecting the core. onCreate loads the stored session on the IO
 * dispatcher, then marks auth as ready. The home tab prepares the profile and then polls every
 * second for the core's running flag, the VPN flag, subscription usage and byte counters, and
 * works out per-second rates from them. connect() starts the service. If VPN consent is needed it
 * goes through the consent screen, which calls connect() again when approved. After a start it
 * waits up to 15 seconds for the running flag before clearing the connecting state.
 */
package com.github.kr328.clash

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.ClashStartResult
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withProfile
import dev.bridge.client.R
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** The launcher: the home tab, or the login screen while it is open. */
class VelaHomeActivity : ComponentActivity() {
    /**
     * Null means logged out. The home tab's setup effect is keyed on this session's id, so logging
     * in or out restarts its polling loop.
     */
    private val session = mutableStateOf<PortalSession?>(null)
    /**
     * Stays false until the stored session has loaded, and the home tab's effect does nothing
     * until then. This stops profile setup from running before the login state is known.
     */
    private val authReady = mutableStateOf(false)
    private val notice = mutableStateOf<String?>(null)
    /**
     * Set by connect() and cleared when the start is blocked, consent is refused, or the wait for
     * the core ends. While it is set, the button is disabled and shows the waiting label.
     */
    private val connecting = mutableStateOf(false)
    private val showLogin = mutableStateOf(false)

    // Consent given: connect again; refused: the attempt ends.
    private val vpnConsent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) connect() else connecting.value = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            session.value = withContext(Dispatchers.IO) { AuthStore(this@VelaHomeActivity).load() }
            authReady.value = true
        }
        // Created once per activity instance, outside setContent, so every recomposition shares
        // the same gateway.
        val gateway = VelaGateway(this)
        setContent {
            val haze = remember { HazeState() }
            VelaBackground(haze) {
                if (showLogin.value) {
                    // This handler exists only while the login screen is composed, so Back closes
                    // the login screen instead of leaving the activity.
                    BackHandler { showLogin.value = false }
                    // Skipping only hides the login screen and leaves the session unchanged.
                    VelaLoginScreen(onSession = { session.value = it; showLogin.value = false }, onSkip = { showLogin.value = false })
                } else {
                    VelaHomeTab(gateway, session.value, haze, notice.value, connecting.value, authReady.value, { showLogin.value = true }, ::connect)
                }
            }
        }
    }

    private fun connect() {
        // Clears any notice from a previous attempt before trying again.
        notice.value = null
        connecting.value = true
        when (val result = startClashService()) {
            is ClashStartResult.BlockedNotLoggedIn -> {
                notice.value = result.message
                connecting.value = false
            }
            is ClashStartResult.NeedVpnPermission -> vpnConsent.launch(result.intent)
            ClashStartResult.Started -> lifecycleScope.launch {
                // Checks the flag every 100 ms, at most about 150 times in 15 000 ms. connecting
                // is cleared whether or not the core came up, and a timeout sets no notice.
                withTimeoutOrNull(CONNECT_TIMEOUT_MS) { while (!Remote.broadcasts.clashRunning) delay(100) }
                connecting.value = false
            }
        }
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 15_000L
    }
}

/**
 * Remembered state lives only while the tab is composed. Opening the login screen removes the tab,
 * so its rates, history and polling loop start over when it returns.
 */
@Composable
fun VelaHomeTab(
    gateway: VelaGateway,
    session: PortalSession?,
    haze: HazeState,
    notice: String?,
    connecting: Boolean,
    authReady: Boolean,
    onLogin: () -> Unit,
    onConnect: () -> Unit,
) {
    // These initial values are read once, and after that the loop below keeps them current.
    val running = remember { mutableStateOf(Remote.broadcasts.clashRunning) }
    val vpn = remember { mutableStateOf(gateway.vpnActive()) }
    val forwarded = remember { mutableStateOf("0 B") }
    val ready = remember { mutableStateOf(false) }
    val initError = remember { mutableStateOf<String?>(null) }
    val usage = remember { mutableStateOf<VelaGateway.Usage?>(null) }
    // Live speed derived from cumulative byte deltas sampled every second.
    val downRate = remember { mutableStateOf(0L) }
    val upRate = remember { mutableStateOf(0L) }
    val downTotal = remember { mutableStateOf(0L) }
    val upTotal = remember { mutableStateOf(0L) }
    // Holds up to 40 one-second samples of combined down and up rate, oldest first.
    val history = remember { mutableStateListOf<Long>() }
    val context = LocalContext.current
    // The loop reads the newest session through this holder instead of the value captured when the
    // effect started.
    val currentSession = rememberUpdatedState(session)

    // A change to authReady or the session id cancels the running loop and starts a fresh one,
    // which also resets the rate baseline.
    LaunchedEffect(authReady, session?.id) {
        if (!authReady) return@LaunchedEffect
        try {
            ensureBundledProfile(context)
            val active = withProfile { queryActive() }
            // ready is true only if an active profile exists and its imported flag is true.
            // Otherwise a fallback error text is shown.
            ready.value = active?.imported == true
            if (!ready.value) initError.value = "没有可用的配置"
        } catch (e: Throwable) {
            initError.value = e.message ?: "配置初始化失败"
        }
        // Poll the core + our VPN flag every second.
        var lastAt = 0L
        var lastTraffic: VelaGateway.TrafficBytes? = null
        while (true) {
            // Logged out: make sure the core isn't left running.
            if (currentSession.value == null && Remote.broadcasts.clashRunning) {
                gateway.context.stopClashService()
            }
            running.value = Remote.broadcasts.clashRunning
            vpn.value = gateway.vpnActive()
            // Subscription usage; null when unavailable.
            usage.value = runCatching { gateway.usage() }.getOrNull()
            if (!running.value) {
                // With the core down, rates and history reset and the baseline is dropped. The
                // first sample after a restart then only sets a baseline. Totals and the forwarded
                // text keep their last values.
                downRate.value = 0L; upRate.value = 0L; history.clear(); lastTraffic = null; lastAt = 0L
            } else {
                val now = System.nanoTime()
                // A failed read skips this tick and keeps the old baseline, so the next dt spans
                // about two seconds.
                val traffic = runCatching { gateway.trafficBytes() }.getOrNull()
                if (traffic != null) {
                    downTotal.value = traffic.download
                    upTotal.value = traffic.upload
                    forwarded.value = usageText(traffic.download + traffic.upload)
                    val prev = lastTraffic
                    if (prev != null && lastAt != 0L) {
                        // dt is in seconds with a floor of 0.2. For example, download going from 1
                        // 000 000 to 1 500 000 bytes over 1.0 s gives 500 000 B/s. If ticks were
                        // 0.1 s apart, dt would be 0.2 and the rate 2 500 000 B/s.
                        val dt = ((now - lastAt) / 1_000_000_000.0).coerceAtLeast(0.2)
                        // A counter that drops between samples gives 0 instead of a negative rate.
                        downRate.value = ((traffic.download - prev.download) / dt).toLong().coerceAtLeast(0L)
                        upRate.value = ((traffic.upload - prev.upload) / dt).toLong().coerceAtLeast(0L)
                        history.add(downRate.value + upRate.value)
                        // Removes from the front, keeping the newest 40 samples.
                        while (history.size > 40) history.removeAt(0)
                    }
                    lastAt = now
                    lastTraffic = traffic
                }
            }
            delay(1_000)
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.align(Alignment.TopStart).padding(start = 18.dp, top = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Image(
                painterResource(R.drawable.ic_launcher_sail),
                null,
                Modifier.height(34.dp).width(44.dp),
                colorFilter = ColorFilter.tint(Color(0xFF2F7FD0)),
            )
            Spacer(Modifier.width(10.dp))
            Text("布里吉场", color = VelaColors.Ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }

        // The 74 dp top padding keeps content clear of the header row. Arrangement.Bottom stacks
        // short content at the bottom of the screen.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(start = 10.dp, top = 74.dp, end = 10.dp, bottom = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Bottom,
        ) {
            VelaNodeSection(gateway)

            Spacer(Modifier.height(8.dp))
            // With no session this shows the login prompt. Otherwise it shows the setup error, or
            // the preparing text while no error is set.
            if (!ready.value) {
                Text(
                    when {
                        session == null -> "登录后才能连接节点"
                        else -> initError.value ?: "正在准备配置…"
                    },
                    color = VelaColors.Danger,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(8.dp))
            }
            val usageLine = usage.value?.let {
                // The plan total is added only when it is positive.
                val bundle = if (it.total > 0) " / 套餐 ${usageText(it.total)}" else ""
                "↓ ${usageText(it.download)} · ↑ ${usageText(it.upload)}$bundle"
            }
            VelaTrafficGauge(downRate.value, upRate.value, downTotal.value, upTotal.value, forwarded.value, usageLine, history)

            Spacer(Modifier.height(6.dp))
            // Having no session comes first, even if the core is still running.
            val status = when {
                session == null -> "未登录"
                running.value && vpn.value -> "已连接"
                running.value -> "核心已启动（未接管流量）"
                else -> "未连接"
            }
            // Green only when a session exists, the core runs and the VPN is active.
            Text(status, color = if (session == null || !running.value || !vpn.value) VelaColors.Sub else VelaColors.Green, fontSize = 14.sp)
            notice?.let {
                Text(it, modifier = Modifier.padding(top = 2.dp), color = VelaColors.Danger, fontSize = 11.sp)
            }
            // If the core is up but VPN wasn't established, traffic isn't tunneled.
            if (running.value && !vpn.value) {
                Text("TUN 模式未开启，设备流量不会经过代理", modifier = Modifier.padding(top = 2.dp), color = VelaColors.Sub, fontSize = 11.sp)
            }

            Spacer(Modifier.height(6.dp))
            // This reads the live broadcast flag rather than the polled state. The button is
            // enabled to disconnect, to log in, or to connect once the profile is ready and no
            // attempt is pending.
            val canTap = Remote.broadcasts.clashRunning || session == null || (ready.value && !connecting)
            Button(
                onClick = {
                    when {
                        // Uses the same order as the label: a running core is stopped first, then
                        // a missing session leads to login.
                        Remote.broadcasts.clashRunning -> gateway.context.stopClashService()
                        session == null -> onLogin()
                        else -> onConnect()
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = canTap,
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = VelaColors.Green),
                contentPadding = ButtonDefaults.ContentPadding,
            ) {
                Text(
                    when {
                        Remote.broadcasts.clashRunning -> "断开"
                        session == null -> "登录后连接"
                        // The waiting label shows only when the core isn't running and a session
                        // exists.
                        connecting -> "请稍候…"
                        else -> "连接"
                    },
                    fontSize = 16.sp,
                )
            }

            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Divides by 1024 until the value is below 1024 or the unit is TB. For example, 1 572 864 gives
 * 1536 KB, then 1.5, so "1.5 MB". Zero or negative input gives "0 B".
 */
private fun usageText(bytes: Long): String {
    if (bytes <= 0L) return "0 B"
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    var value = bytes.toDouble()
    var unit = 0
    // Stopping at TB keeps larger amounts in TB, so 2048 TB prints as "2048.0 TB".
    while (value >= 1024.0 && unit < units.lastIndex) {
        value /= 1024.0
        unit++
    }
    // String.format with no locale uses the default locale, so the decimal separator follows
    // device settings.
    return "%.1f %s".format(value, units[unit])
}
