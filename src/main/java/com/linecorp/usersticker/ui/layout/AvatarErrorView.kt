package com.linecorp.usersticker.ui.layout

import android.content.Context
import android.widget.Button
import android.widget.TextView
import h.c.a.d0

class AvatarErrorView(
    context: Context
) : d0(context) {
    /**
     * Assigned by the avatarErrorView builder before its init block runs; reading either one on a
     * view built any other way throws.
     */
    lateinit var reloadButton: Button
    lateinit var descriptionTextView: TextView
}
