/*
 * Signs a user in against the portal and reports the outcome. portalLogin POSTs the credentials as
 * JSON and maps the reply to an AccountStatus and a session id. VelaLoginScreen runs it off the
 * main thread, and only an Approved status with a non-empty id is saved to AuthStore and passed to
 * onSession. Other replies show a reason text, and network or parse errors show the exception
 * message.
 */
package com.github.kr328.clash

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * Base for both the API call and the browser pages opened from the screen.
 */
const val PORTAL = "https://portal.example:8443"

/** POSTs name and password to the portal over PortalTls; the account's status and session id. */
fun portalLogin(context: Context, name: String, password: String): Pair<AccountStatus, String> {
    val con = URL("$PORTAL/api/login").openConnection() as HttpsURLConnection
    // Applied before the first request; openConnection does not connect yet, so settings made here
    // still take effect.
    PortalTls.configure(con, context)
    // Sets 15-second limits for connecting and for each read; exceeding either throws, and the
    // screen's runCatching turns that into its failure message.
    con.connectTimeout = 15000
    con.readTimeout = 15000
    con.requestMethod = "POST"
    con.doOutput = true
    con.setRequestProperty("Content-Type", "application/json")
    con.outputStream.use { it.write(JSONObject().put("name", name).put("password", password).toString().toByteArray()) }
    // An HTTP error status makes inputStream throw, so only a successful response is parsed here.
    val answer = JSONObject(con.inputStream.bufferedReader().use { it.readText() })
    // Matches the enum name exactly, including case: "Approved" maps to Approved, while
    // "approved", a missing field or an unknown word gives Unknown.
    val status = AccountStatus.entries.firstOrNull { it.name == answer.optString("status") } ?: AccountStatus.Unknown
    return status to answer.optString("session")
}

/** Why a status other than Approved signs nobody in. */
fun AccountStatus.reason(): String = when (this) {
    // This when is the function's expression over the enum, so it must stay exhaustive; a new
    // AccountStatus needs its own text here.
    AccountStatus.Approved -> "登录成功"
    AccountStatus.Pending -> "账号正在审核中，审核通过后才能登录"
    AccountStatus.Rejected -> "账号审核未通过，无法登录"
    AccountStatus.Invalid -> "名字或密码不正确"
    AccountStatus.Unknown -> "账号状态未知，请稍后再试"
}

@Composable
fun VelaLoginScreen(onSession: (PortalSession) -> Unit, onSkip: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These states are remembered across recompositions. A null message hides the text line, and
    // busy disables the button and swaps its label while a request runs.
    val name = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val message = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    fun open(path: String) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$PORTAL/$path")))

    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("账号登录", color = VelaColors.Ink, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = ComposableSingletonsVelaLoginScreenKt.nameLabel, singleLine = true)
        OutlinedTextField(
            password.value, { password.value = it }, Modifier.fillMaxWidth(),
            label = ComposableSingletonsVelaLoginScreenKt.passwordLabel, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        message.value?.let { Text(it, color = VelaColors.Sub, fontSize = 14.sp) }
        Button(
            onClick = {
                val user = name.value.trim()
                if (user.isEmpty() || password.value.isEmpty()) {
                    // The name is trimmed before this check and before it is sent, but the
                    // password is not, so a password made only of spaces passes.
                    message.value = "请输入名字和密码"
                    return@Button
                }
                busy.value = true
                message.value = null
                scope.launch {
                    // Runs portalLogin on the IO dispatcher and catches any exception as a failed
                    // Result; withContext then returns to the launching scope's dispatcher for the
                    // rest.
                    val result = runCatching { withContext(Dispatchers.IO) { portalLogin(context, user, password.value) } }
                    // Cleared before either outcome is handled, so the button is usable again
                    // after both success and failure.
                    busy.value = false
                    result.onFailure { message.value = "无法连接服务器：${it.message}" }.onSuccess { (status, id) ->
                        if (status == AccountStatus.Approved && id.isNotEmpty()) {
                            // Saved before onSession runs, so the stored session already exists
                            // when the caller reacts.
                            val session = PortalSession(id, user)
                            AuthStore(context).save(session)
                            onSession(session)
                        } else {
                            message.value = status.reason()
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !busy.value,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = VelaColors.Green),
        ) {
            Text(if (busy.value) "请稍候…" else "登录", fontSize = 16.sp)
        }
        // Skip signs nobody in and stores nothing; it only calls onSkip.
        TextButton(onClick = onSkip, content = ComposableSingletonsVelaLoginScreenKt.skipButtonText)
        Spacer(Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            TextButton(onClick = { open("register") }, content = ComposableSingletonsVelaLoginScreenKt.registerButtonText)
            TextButton(onClick = { open("reset") }, content = ComposableSingletonsVelaLoginScreenKt.forgotPasswordButtonText)
        }
    }
}
