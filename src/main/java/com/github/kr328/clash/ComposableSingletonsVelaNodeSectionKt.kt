/*
 * Holds two fixed Compose pieces for a node section: a small rounded bar drawn as a drag handle,
 * and a large close-mark caption.
 */
package com.github.kr328.clash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsVelaNodeSectionKt {
    /**
     * Padding comes before size, so the 10dp above and 4dp below sit outside the 38x4dp bar,
     * giving a 38x18dp slot, and the background after it paints only the bar; the 2dp radius is
     * half the height, so both ends are fully round.
     */
    val dragHandle: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .padding(0.dp, 10.dp, 0.dp, 4.dp)
                .size(38.dp, 4.dp)
                .background(
                    color = Color(0xFFBFC3BB),
                    shape = RoundedCornerShape(2.dp)
                )
        )
    }

    val closeButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "×", color = VelaColors.Sub, fontSize = 34.sp)
    }
}
