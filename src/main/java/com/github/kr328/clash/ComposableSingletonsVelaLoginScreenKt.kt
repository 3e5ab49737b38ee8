package com.github.kr328.clash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsVelaLoginScreenKt {
    val lambda_1: @Composable () -> Unit = {
        Text(text = "名字")
    }

    val lambda_2: @Composable () -> Unit = {
        Text(text = "密码")
    }

    val lambda_3: @Composable RowScope.() -> Unit = {
        Text(text = "暂不登录（返回后不能连接）", color = Color(0xFF2F8C7B))
    }

    val lambda_4: @Composable RowScope.() -> Unit = {
        Text(text = "注册", color = Color(0xFF6C756F))
    }

    val lambda_5: @Composable RowScope.() -> Unit = {
        Text(text = "忘记密码", color = Color(0xFF6C756F))
    }
}
