/*
 * Lets an item supply its own label, resolved through an Android Context.
 */
package com.linecorp.caldanor.model

import android.content.Context

interface ExpandableChild {
    fun getDisplayName(context: Context): String
}
