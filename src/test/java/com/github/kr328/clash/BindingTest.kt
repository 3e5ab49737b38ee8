/*
 * Checks generated data bindings under Robolectric with the app's theme applied. In two dialog
 * layouts, a surface's insets must become the root view's padding and must follow later changes. A
 * category header's start padding must come out in pixels from its dimensions.
 */
package com.github.kr328.clash

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.github.kr328.clash.design.databinding.DialogPreferenceListBindingImpl
import com.github.kr328.clash.design.databinding.DialogSearchBindingImpl
import com.github.kr328.clash.design.databinding.PreferenceCategoryBindingImpl
import com.github.kr328.clash.design.ui.Insets
import com.github.kr328.clash.design.ui.Surface
import dev.bridge.client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_Bridge)
    private fun inflate(layout: Int) = LayoutInflater.from(context).inflate(layout, null)

    private fun paddings(view: android.view.View) = listOf(view.paddingStart, view.paddingTop, view.paddingEnd, view.paddingBottom)

    @Test
    fun surfaceInsetsBecomeRootPaddingAndFollowChanges() {
        val list = DialogPreferenceListBindingImpl(inflate(R.layout.dialog_preference_list))
        val search = DialogSearchBindingImpl(inflate(R.layout.dialog_search))
        val surface = Surface().apply { insets = Insets(1, 2, 3, 4) }
        for (binding in listOf(list, search)) {
            // Called by reflection, so one loop can treat both binding types alike. Insets(1, 2,
            // 3, 4) is expected back as start, top, end and bottom padding.
            binding.javaClass.getMethod("setSurface", Surface::class.java).invoke(binding, surface)
            binding.executePendingBindings()
            assertEquals(listOf(1, 2, 3, 4), paddings(binding.root))
        }
        // Only the list binding is rerun here. A change on the same Surface object must reach the
        // padding, and a null surface must reset all four sides to zero.
        surface.setInsets(Insets(5, 6, 7, 8))
        list.executePendingBindings()
        assertEquals(listOf(5, 6, 7, 8), paddings(list.root))
        list.setSurface(null)
        list.executePendingBindings()
        assertEquals(listOf(0, 0, 0, 0), paddings(list.root))
    }

    @Test
    fun categoryStartPaddingIsComponentPlusTwoMargins() {
        val text = inflate(R.layout.preference_category) as TextView
        val binding = PreferenceCategoryBindingImpl(null, text, text)
        binding.executePendingBindings()
        // Expects 40 plus two margins of 16, that is 72 dp, converted at the screen density and
        // rounded; at density 1.0 this gives 72 pixels.
        assertEquals(Math.round((40 + 16 * 2) * context.resources.displayMetrics.density), text.paddingStart)
    }
}
