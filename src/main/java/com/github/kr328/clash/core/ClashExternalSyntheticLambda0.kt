/*
 * Serves as one function object whose behaviour is fixed by the id given at construction, with
 * invoke switching on that id. Each branch casts its argument to the type it expects, so a
 * mismatched argument throws ClassCastException. The branches cover several jobs: formatting pairs
 * and bytes, filtering installed packages, painting a background, and validating form strings such
 * as names, URLs, intervals and keys. Others trim, skip and split text lines, filter files, or
 * return fixed values.
 */
package com.github.kr328.clash.core

import android.Manifest
import android.content.pm.PackageInfo
import android.os.Process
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
 * classId selects the branch in invoke, and any id outside 0 to 28 falls to the last branch, which
 * expects a File.
 */
class ClashExternalSyntheticLambda0(@JvmField val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (this.classId) {
            0 -> {
                val pair = value as Pair<*, *>
                // Pair("host", 80) gives "host:80", and a null first part prints as "null".
                return pair.first.toString() + ":" + pair.second
            }

            1 -> {
                val it = value as PackageInfo
                // Keeps only packages whose applicationInfo is present.
                it.applicationInfo != null
            }

            2 -> {
                val info = value as PackageInfo
                // Accepts packages that request INTERNET, or whose uid is below the first
                // application uid, so system packages pass as well.
                info.requestedPermissions != null && info.requestedPermissions!!.indexOf(Manifest.permission.INTERNET) >= 0 || info.applicationInfo!!.uid < Process.FIRST_APPLICATION_UID
            }

            3 -> {
                // Byte 10 gives "0a", and a negative byte such as -1 gives "ff", because %x prints
                // a Byte as its unsigned value.
                String.format("%02x", value as Byte)
            }

            4 -> {
                String.format("%02x", value as Byte)
            }

            5 -> {
                // Three soft radial glows painted behind the content
                val scope = value as DrawScope
                // Centres scale with both width and height, but every radius scales with width
                // only.
                val width = scope.size.width
                val height = scope.size.height
                // Each brush fades to full transparency at its radius, and its circle uses the
                // same centre and radius, so each glow ends exactly at the circle edge.
                Brush.radialGradient(
                    listOf(
                        Color(0x8847B39A),
                        Color(0x0047B39A)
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
                Brush.radialGradient(
                    listOf(
                        Color(0x55D9A441),
                        Color(0x00D9A441)
                    ),
                    Offset(0.92f * width, 0.62f * height),
                    0.8f * width,
                ).let { brush ->
                    scope.drawCircle(
                        brush,
                        scope.size.width * 0.8f,
                        Offset(0.92f * width, 0.62f * height),
                    )
                }
                Brush.radialGradient(
                    listOf(
                        Color(0x3D6FA8DC),
                        Color(0x006FA8DC)
                    ),
                    Offset(0.1f * width, 0.86f * height),
                    0.6f * width,
                ).let { brush ->
                    scope.drawCircle(
                        brush,
                        scope.size.width * 0.6f,
                        Offset(0.1f * width, 0.86f * height),
                    )
                }
                // Drawing returns nothing, so the branch yields Unit.
                Unit
            }

            6 -> {
                String.format("%02x", value as Byte)
            }

            7 -> {
                String.format("%02x", value as Byte)
            }

            8 -> {
                // Only checks the argument type and then yields Unit.
                value as Snackbar
                Unit
            }

            9 -> {
                value as Snackbar
                Unit
            }

            // Ignores its argument entirely, like branches 13 to 17.
            10 -> {
                Unit
            }

            11 -> {
                val profile = value as Profile
                // Maps a profile to its uuid.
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
                // Returns the argument unchanged.
                value
            }

            19 -> {
                // Accepts every argument.
                true
            }

            20 -> {
                val name = value as String
                // The name must match PatternFileName and must not be blank.
                PatternFileName.matches(name) && name.isNotBlank()
            }

            21 -> {
                (value as String).isNotBlank()
            }

            22 -> {
                val url = value as String
                url.startsWith("https://", ignoreCase = true) || url.startsWith("http://", ignoreCase = true)
            }

            23 -> {
                val interval = value as String
                // Empty passes, "15" passes and "10" fails. Non-numeric text such as "abc" becomes
                // 0 and fails.
                interval.isEmpty() || (interval.toLongOrNull() ?: 0L) >= 15L
            }

            24 -> {
                val keys = value as String
                // An empty string passes without calling the native check.
                keys.isEmpty() || Bridge.nativeVeritySecretKeys(keys)
            }

            25 -> {
                (value as String).trim()
            }

            26 -> {
                // Leading spaces count here, so "  #x" is kept.
                !(value as String).startsWith("#")
            }

            27 -> {
                val line = value as String
                // The limit of 3 keeps later colons in the third part, so "a:b:c:d" gives ["a",
                // "b", "c:d"].
                line.split(":", limit = 3)
            }

            28 -> {
                // Keeps only entries that are not directories.
                !(value as File).isDirectory
            }

            else -> {
                val file = value as File
                // Returns just the file's name.
                file.name
            }
        }
    }
}
