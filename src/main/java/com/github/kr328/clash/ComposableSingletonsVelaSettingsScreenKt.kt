/*
 * Holds one fixed green caption for advanced settings, with a RowScope receiver for a button-style
 * content slot.
 */
package com.github.kr328.clash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsVelaSettingsScreenKt {
    val advancedSettingsButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "高级设置：分应用、DNS、日志",
            color = Color(0xFF2F8C7B)
        )
    }
}
