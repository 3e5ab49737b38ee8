/*
 * A plain RecyclerView; @JvmOverloads adds the (Context, AttributeSet) constructor that layout
 * inflation calls.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class AppRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs)
