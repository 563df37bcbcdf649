/*
 * Groups one toolbar entry's data; mask and frame accept any object, and objectPosition may be
 * null.
 */
package com.linecorp.caldanor.model

import android.graphics.Rect

data class ObdeNexToolBarItem(
    val obdeNexId: Long,
    val name: String,
    val mask: Any,
    val frame: Any,
    val objectPosition: Rect?
)
