/*
 * Fills the screen with a cream background and two decorative circles drawn behind the content.
 * When a HazeState is given, the background is also registered as a haze source.
 */
package com.github.kr328.clash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

@Composable
fun VelaBackground(hazeState: HazeState?, content: @Composable BoxScope.() -> Unit) {
    val modifier = Modifier
        .fillMaxSize()
        .background(VelaColors.Cream)
        .drawBehind {
            // The circles scale with the box: on a 1000×2000 px area this one has radius 720
            // centered at (860, 360), and the next has radius 560 centered at (100, 1840).
            drawCircle(
                color = Color(0x10D4B45A),
                radius = this.size.minDimension * 0.72f,
                center = Offset(this.size.width * 0.86f, this.size.height * 0.18f),
            )
            drawCircle(
                color = Color(0x12FFFFFF),
                radius = this.size.minDimension * 0.56f,
                center = Offset(this.size.width * 0.10f, this.size.height * 0.92f),
            )
        }
    // The background only acts as a haze source when a state is supplied
    val hazeModifier = hazeState?.let {
        modifier.hazeSource(it)
    } ?: modifier
    Box(modifier = hazeModifier, contentAlignment = Alignment.TopStart, content = content)
}
