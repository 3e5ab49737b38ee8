/*
 * Holds the app's palette as Compose color values, each built once from a packed ARGB constant
 * when the object is initialised.
 */
package com.github.kr328.clash

import androidx.compose.ui.graphics.Color

object VelaColors {
    val Cream = Color(0xFFF3EFE3)
    val Card = Color(0xFFFBF8F0)
    val Ink = Color(0xFF1E2A26)
    val Sub = Color(0xFF6C756F)
    val Green = Color(0xFF2F8C7B)
    val GreenSoft = Color(0xFFE4F1EC)
    val Danger = Color(0xFFB4443A)
}
