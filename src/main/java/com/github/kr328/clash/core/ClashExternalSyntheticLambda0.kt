package com.github.kr328.clash.core

import android.content.pm.PackageInfo
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.github.kr328.clash.common.util.PatternFileName
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.design.model.File
import com.github.kr328.clash.design.preference.ClickablePreference
import com.github.kr328.clash.service.model.Profile
import com.google.android.material.snackbar.Snackbar

/**
 * Picks one of many small callbacks by classId. Any id not listed falls to the last branch, which
 * expects a File.
 */
public final class ClashExternalSyntheticLambda0(@JvmField val classId: Int) : Function1<Any?, Any?> {
    public override fun invoke(value: Any?): Any? {
        return when (this.classId) {
            0 -> {
                val pair = value as Pair<*, *>
                // Joins the pair as first:second. A null element appears as the text null.
                return pair.first.toString() + ":" + pair.second
            }

            1 -> {
                val it = value as PackageInfo
                it.applicationInfo != null
            }

            2 -> {
                val info = value as PackageInfo
                // Accepts packages that request INTERNET, or whose uid is below 10000, the first
                // application uid, so system packages pass as well.
                if (info.requestedPermissions != null && info.requestedPermissions!!.indexOf("android.permission.INTERNET") >= 0 || info.applicationInfo!!.uid < 10000) {
                    true
                } else {
                    false
                }
            }

            3 -> {
                // Gives two lowercase hex digits per byte. A negative byte prints unsigned, so -1
                // becomes ff.
                String.format("%02x", value as Byte)
            }

            4 -> {
                String.format("%02x", value as Byte)
            }

            5 -> {
                // Three soft radial glows painted behind the content
                val scope = value as DrawScope
                val width = scope.size.width
                val height = scope.size.height
                // Gradient centre and radius equal the circle's, so each glow fades out at the
                // circle edge. Width 1000 gives radius 950 centred at x 180.
                Brush.radialGradient(
                    listOf(
                        Color(2286400410L),
                        Color(4699034)
                    ),
                    Offset(0.18f * width, 0.06f * height),
                    0.95f * width,
                ).let { brush ->
                    scope.drawCircle(
                        brush,
                        scope.size.width * 0.95f,
                        Offset(0.18f * width, 0.06f * height),
                    )
                }
                val width2 = scope.size.width
                val height2 = scope.size.height
                Brush.radialGradient(
                    listOf(
                        Color(1440326721),
                        Color(14263361)
                    ),
                    Offset(0.92f * width2, 0.62f * height2),
                    0.8f * width2,
                ).let { brush ->
                    scope.drawCircle(
                        brush,
                        scope.size.width * 0.8f,
                        Offset(0.92f * width2, 0.62f * height2),
                    )
                }
                val width3 = scope.size.width
                val height3 = scope.size.height
                Brush.radialGradient(
                    listOf(
                        Color(1030727900),
                        Color(7317724)
                    ),
                    Offset(0.1f * width3, 0.86f * height3),
                    0.6f * width3,
                ).let { brush ->
                    scope.drawCircle(
                        brush,
                        scope.size.width * 0.6f,
                        Offset(0.1f * width3, 0.86f * height3),
                    )
                }
                Unit
            }

            6 -> {
                String.format("%02x", value as Byte)
            }

            7 -> {
                String.format("%02x", value as Byte)
            }

            8 -> {
                value as Snackbar
                Unit
            }

            9 -> {
                value as Snackbar
                Unit
            }

            10 -> {
                Unit
            }

            11 -> {
                val profile = value as Profile
                profile.uuid
            }

            12 -> {
                value as ClickablePreference
                Unit
            }

            13 -> {
                Unit
            }

            14 -> {
                Unit
            }

            15 -> {
                Unit
            }

            16 -> {
                Unit
            }

            17 -> {
                Unit
            }

            18 -> {
                value
            }

            19 -> {
                java.lang.Boolean.TRUE
            }

            20 -> {
                val name = value as String
                // The name must match PatternFileName and hold a non-whitespace character, so an
                // empty name is rejected.
                if (PatternFileName.matches(name) && !name.isBlank()) {
                    true
                } else {
                    false
                }
            }

            21 -> {
                val text = value as String
                if (!text.isBlank()) {
                    true
                } else {
                    false
                }
            }

            22 -> {
                val url = value as String
                if (url.regionMatches(0, "https://", 0, 8, true) || url.regionMatches(
                        0,
                        "http://",
                        0,
                        7,
                        true
                    )
                ) {
                    true
                } else {
                    false
                }
            }

            23 -> {
                val interval = value as String
                // Empty passes, meaning no interval. Otherwise the value must be at least 15.
                // Non-numeric text counts as 0 and fails, so "abc" fails and "15" passes.
                if (interval.length == 0 || (interval.toLongOrNull() ?: 0L) >= 15L) {
                    true
                } else {
                    false
                }
            }

            24 -> {
                val keys = value as String
                // Empty input passes without calling native verification.
                if (keys.length == 0 || Bridge.nativeVeritySecretKeys(keys)) {
                    true
                } else {
                    false
                }
            }

            25 -> {
                (value as String).trim().toString()
            }

            26 -> {
                val line = value as String
                // Rejects only lines whose first character is #. A line with spaces before # still
                // passes.
                if (!line.startsWith("#", false)) {
                    true
                } else {
                    false
                }
            }

            27 -> {
                val line = value as String
                // Splits into at most three parts, so later colons stay in the last part:
                // "a:b:c:d" gives [a, b, c:d].
                line.split(":", limit = 3)
            }

            28 -> {
                val file = value as File
                // Keeps only entries that are not directories.
                if (!file.isDirectory) {
                    true
                } else {
                    false
                }
            }

            else -> {
                val file = value as File
                file.name
            }
        }
    }
}
