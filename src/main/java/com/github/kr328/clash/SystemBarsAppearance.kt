/*
 * Switches the status and navigation bars between light and dark icon appearance through a
 * WindowInsetsController. Each setter passes its flag as both value and mask. Each clear passes
 * zero with that mask, so only that bit changes and other appearance flags stay as they were.
 */
package com.github.kr328.clash

import android.view.WindowInsetsController
import android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS

abstract class SystemBarsAppearance {
    companion object {
        /**
         * Static so Java callers can reach these methods without going through Companion.
         */
        @JvmStatic
        fun setLightStatusBars(controller: WindowInsetsController) {
            controller.setSystemBarsAppearance(APPEARANCE_LIGHT_STATUS_BARS, APPEARANCE_LIGHT_STATUS_BARS)
        }

        @JvmStatic
        fun clearLightStatusBars(controller: WindowInsetsController) {
            controller.setSystemBarsAppearance(0, APPEARANCE_LIGHT_STATUS_BARS)
        }

        @JvmStatic
        fun setLightNavigationBars(controller: WindowInsetsController) {
            controller.setSystemBarsAppearance(APPEARANCE_LIGHT_NAVIGATION_BARS, APPEARANCE_LIGHT_NAVIGATION_BARS)
        }

        @JvmStatic
        fun clearLightNavigationBars(controller: WindowInsetsController) {
            controller.setSystemBarsAppearance(0, APPEARANCE_LIGHT_NAVIGATION_BARS)
        }
    }
}
