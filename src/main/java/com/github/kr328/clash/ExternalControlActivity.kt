/*
 * Handles intents from other apps without showing a screen of its own. A view link with a url
 * parameter asks for confirmation, then imports and activates a profile. Toggle, start and stop
 * actions drive the proxy service and report the outcome by toast. A non-null current profile from
 * FilesClient is treated as a running service.
 */
package com.github.kr328.clash

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.remote.FilesClient
import com.github.kr328.clash.util.ClashStartResult
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withProfile
import dev.bridge.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ExternalControlActivity : Activity(), CoroutineScope by MainScope() {
    /**
     * Transitions are cleared here and in onCreate so neither opening nor closing this activity
     * animates.
     */
    override fun finish() = super.finish().also {
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(0, 0)

        when (intent.action) {
            Intent.ACTION_VIEW -> {
                val data = intent.data
                if (data == null) {
                    finish()
                    return
                }

                val url = data.getQueryParameter("url")
                if (url == null) {
                    finish()
                    return
                }

                // A link can come from any app or page, so nothing is imported until the user agrees.
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.import_profile_confirm, url))
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        launch {
                            // The uuid returned by the import is the only link to the new profile
                            // in the lookup below.
                            val uuid = withProfile {
                                createProfileFromLink(this, data, this@ExternalControlActivity, url)
                            }

                            // This is read before the new profile is made active, so it records
                            // whether anything was current beforehand. The service is started only
                            // in that case.
                            val shouldStart = FilesClient(this@ExternalControlActivity)
                                .currentProfile() == null

                            // If the lookup returns null, the labelled return leaves only this
                            // block, so the start and finish below still run.
                            withProfile {
                                setActive(
                                    queryByUUID(uuid)
                                        ?: return@withProfile,
                                )
                            }

                            if (shouldStart) {
                                startClash()
                            }

                            finish()
                        }
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                    .setOnCancelListener { finish() }
                    .show()
                // Returning here skips the finish at the end of onCreate. The ok, cancel and
                // dismissal paths each call finish themselves.
                return
            }
            // A current profile means the service is taken as running, so toggling stops it;
            // otherwise a start is attempted.
            Intents.ACTION_TOGGLE_CLASH -> {
                if (FilesClient(this).currentProfile() != null) {
                    stopClashService()
                    Toast.makeText(this, R.string.external_control_stopped, Toast.LENGTH_LONG).show()
                } else {
                    startClash()
                }
            }
            Intents.ACTION_START_CLASH -> {
                if (FilesClient(this).currentProfile() != null) {
                    Toast.makeText(this, R.string.external_control_started, Toast.LENGTH_LONG).show()
                } else {
                    startClash()
                }
            }
            Intents.ACTION_STOP_CLASH -> {
                stopClashService()
                Toast.makeText(this, R.string.external_control_stopped, Toast.LENGTH_LONG).show()
            }
            else -> {}
        }

        // Reached only by the toggle, start, stop and unknown actions; view intents finish on
        // their own paths.
        finish()
    }

    fun startClash() {
        // Each start result gets its own toast. A login block and a missing VPN permission are
        // only reported, not retried.
        when (startClashService()) {
            is ClashStartResult.BlockedNotLoggedIn -> Toast.makeText(this, "请先登录账号", Toast.LENGTH_LONG).show()
            is ClashStartResult.NeedVpnPermission -> Toast.makeText(this, R.string.unable_to_start_vpn, Toast.LENGTH_LONG).show()
            ClashStartResult.Started ->
                Toast.makeText(this, R.string.external_control_started, Toast.LENGTH_LONG).show()
        }
    }
}
