/*
 * Holds fixed Compose text pieces for a login screen: two field labels and three button captions,
 * with the captions in hard-coded colours.
 */
package com.github.kr328.clash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsVelaLoginScreenKt {
    val nameLabel: @Composable () -> Unit = {
        Text(text = "名字")
    }

    val passwordLabel: @Composable () -> Unit = {
        Text(text = "密码")
    }

    /**
     * The RowScope receiver lets these captions go straight into a content slot of that shape,
     * such as a Material button's.
     */
    val skipButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "暂不登录（返回后不能连接）", color = Color(0xFF2F8C7B))
    }

    val registerButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "注册", color = Color(0xFF6C756F))
    }

    val forgotPasswordButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "忘记密码", color = Color(0xFF6C756F))
    }
}
