/*
 * Holds the app's palette as Compose color values, each built once from a packed color constant
 * when the object is initialised.
 */
package com.github.kr328.clash

import androidx.compose.ui.graphics.Color

object VelaColors {
    val Cream = Color(4294176739L)
    val Card = Color(4294703344L)
    val Ink = Color(4280166950L)
    val Sub = Color(4285298031L)
    val Green = Color(4281306235L)
    val GreenSoft = Color(4293194220L)
    val Danger = Color(4290004026L)

    init {
        Color(1728053247)
    }
}
