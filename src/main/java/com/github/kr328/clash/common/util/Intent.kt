/*
 * Explicit intent for this class from Global.application; needs Global.init first.
 */
package com.github.kr328.clash.common.util

import android.content.Intent
import com.github.kr328.clash.common.Global
import kotlin.reflect.KClass

fun KClass<*>.getIntent(): Intent = Intent(Global.application, this.java)
