/*
 * Renders a card showing the current download and upload rates side by side, each above its
 * running byte total, with a thin sparkline of recent samples, a forwarded-total row and an
 * optional subscription-usage row. The rates and totals are formatted by the two helpers below,
 * which both step units by 1024. The sparkline comes from a DrawScope extension that scales every
 * sample against the largest one. The composable keeps no state of its own: every value arrives as
 * a parameter.
 */
package com.github.kr328.clash

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun VelaTrafficGauge(downloadRate: Long, uploadRate: Long, downloadTotal: Long, uploadTotal: Long, totalText: String, subscriptionText: String?, history: List<Long>) {
    Column(
        modifier = Modifier.fillMaxWidth().background(VelaColors.Card, RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            // Download column
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text("↓ 下载", color = VelaColors.Sub, fontSize = 11.sp)
                Text(formatRate(downloadRate.toDouble()), color = VelaColors.Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(formatBytes(downloadTotal), color = VelaColors.Sub, fontSize = 9.sp)
            }
            // Upload column
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text("↑ 上传", color = VelaColors.Sub, fontSize = 11.sp)
                Text(formatRate(uploadRate.toDouble()), color = VelaColors.Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(formatBytes(uploadTotal), color = VelaColors.Sub, fontSize = 9.sp)
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Sparkline
        Canvas(modifier = Modifier.fillMaxWidth().height(18.dp)) { drawTrafficHistory(history) }

        Spacer(modifier = Modifier.height(4.dp))

        // Total forwarded
        Row(verticalAlignment = Alignment.Top) {
            Text("已转发", color = VelaColors.Sub, fontSize = 11.sp)
            Spacer(modifier = Modifier.weight(1f))
            Text(totalText, color = VelaColors.Ink, fontSize = 11.sp)
        }

        // Subscription usage
        if (subscriptionText != null) {
            Spacer(modifier = Modifier.height(3.dp))
            Row(verticalAlignment = Alignment.Top) {
                Text("订阅用量", color = VelaColors.Sub, fontSize = 11.sp)
                Spacer(modifier = Modifier.weight(1f))
                Text(subscriptionText, color = VelaColors.Ink, fontSize = 11.sp)
            }
        }
    }
}

fun formatBytes(bytes: Long): String {
    // Zero and negative totals both show as "0 B" and never as a negative figure.
    if (bytes <= 0) return "0 B"
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    var i = 0
    var v = bytes.toDouble()
    // Stops at TB, so larger totals stay in TB: 1536 becomes 1.5 KB.
    while (v >= 1024 && i < units.size - 1) { v /= 1024; i++ }
    return "%.1f %s".format(v, units[i])
}

fun formatRate(bytesPerSecond: Double): String {
    // Whole bytes are truncated, not rounded: 512.7 shows "512 B/s". Negative rates also land
    // here.
    if (bytesPerSecond < 1024) return "${bytesPerSecond.toInt()} B/s"
    val kb = bytesPerSecond / 1024
    if (kb < 1024) return "%.1f KB/s".format(kb)
    val mb = kb / 1024
    // There is no GB step, so 3,145,728 gives "3.00 MB/s" and larger rates stay in MB/s.
    return "%.2f MB/s".format(mb)
}

/** A sparkline of the samples, each scaled to the largest; nothing is drawn without traffic. */
fun DrawScope.drawTrafficHistory(history: List<Long>) {
    val max = history.maxOrNull() ?: return
    // Histories that are all zero or negative draw nothing, which also keeps the division by max
    // below nonzero.
    if (max <= 0) return
    // With a single sample the step is 0 and the path only gets a moveTo.
    val step = if (history.size > 1) size.width / (history.size - 1) else 0f
    val path = Path()
    history.forEachIndexed { i, sample ->
        val y = size.height * (1f - sample.coerceAtLeast(0).toFloat() / max)
        if (i == 0) path.moveTo(0f, y) else path.lineTo(i * step, y)
    }
    drawPath(path, VelaColors.Green, style = Stroke(width = 1.5.dp.toPx()))
}
