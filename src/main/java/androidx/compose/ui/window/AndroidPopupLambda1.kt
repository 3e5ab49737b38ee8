/*
 * Singleton two-argument composable lambda with an empty body, which either returns at once or
 * skips the composer to its group end.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package androidx.compose.ui.window

import androidx.compose.runtime.ComposerImpl
import kotlin.jvm.internal.Lambda

object `ComposableSingletons$AndroidPopup_androidKt$lambda_1$1` : Lambda<Unit>(2), Function2<ComposerImpl, Int, Unit> {
    // Empty composable body: only skips its group when nothing needs to run.
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // parametersChanged is false only when changed's low two bits equal 2; for example,
        // changed = 6 gives false.
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            return
        }
        composer.skipToGroupEnd()
    }
}
