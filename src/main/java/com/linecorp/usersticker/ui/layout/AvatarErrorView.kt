/*
 * LinearLayout whose two lateinit child references are filled by avatarErrorView; reading them
 * before that throws UninitializedPropertyAccessException.
 */
package com.linecorp.usersticker.ui.layout

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class AvatarErrorView(
    context: Context
) : LinearLayout(context) {
    lateinit var reloadButton: Button
    lateinit var descriptionTextView: TextView
}
