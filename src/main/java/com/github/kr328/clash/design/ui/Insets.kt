/*
 * Four edge offsets in start and end terms, exposed as plain Java fields.
 */
package com.github.kr328.clash.design.ui

data class Insets(
    @JvmField val start: Int,
    @JvmField val top: Int,
    @JvmField val end: Int,
    @JvmField val bottom: Int,
)
