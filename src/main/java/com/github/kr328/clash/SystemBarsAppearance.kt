package com.github.kr328.clash

import android.view.WindowInsetsController

// 8 is APPEARANCE_LIGHT_STATUS_BARS, 16 is APPEARANCE_LIGHT_NAVIGATION_BARS
abstract class SystemBarsAppearance {
    companion object {
        @JvmStatic
        fun setLightStatusBars(controller: WindowInsetsController) {
            controller.setSystemBarsAppearance(8, 8)
        }

        @JvmStatic
        fun clearLightStatusBars(controller: WindowInsetsController) {
            // The second argument is a mask, so only that bit changes; clearing status-bar
            // lightness leaves the navigation-bar flag as it was.
            controller.setSystemBarsAppearance(0, 8)
        }

        @JvmStatic
        fun setLightNavigationBars(controller: WindowInsetsController) {
            controller.setSystemBarsAppearance(16, 16)
        }

        @JvmStatic
        fun clearLightNavigationBars(controller: WindowInsetsController) {
            controller.setSystemBarsAppearance(0, 16)
        }
    }
}
