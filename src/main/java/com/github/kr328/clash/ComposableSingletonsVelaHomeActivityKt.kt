/*
 * Holds one shared composable lambda whose body draws nothing.
 */
package com.github.kr328.clash

import androidx.compose.runtime.Composable

object ComposableSingletonsVelaHomeActivityKt {
    val lambda_1: @Composable () -> Unit = {
    }
}
