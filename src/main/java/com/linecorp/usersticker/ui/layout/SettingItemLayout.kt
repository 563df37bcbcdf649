/*
 * Settings row that exposes its title and description as plain strings backed by nullable text
 * views. The views start null and must be assigned before the properties take effect; until then,
 * the safe calls make the setters do nothing.
 */
package com.linecorp.usersticker.ui.layout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import h.c.a.x

class SettingItemLayout(ctx: Context) : x(ctx) {

    enum class BorderType {
        TOP, BOTTOM, TOP_BOTTOM, NONE
    }

    enum class DescriptionType {
        TEXT, BADGE, NONE
    }

    var rightIconView: ImageView? = null
    var plusRightIconView: ImageView? = null
    var titleTextView: TextView? = null
    internal var descriptionLabel: TextView? = null
    internal var descriptionContainer: ViewGroup? = null

    var title: String
        get() {
            return titleTextView?.text.toString()
        }
        set(s) {
            titleTextView?.text = s
        }

    var description: String
        get() {
            // Reads as "" when the label or its text is absent.
            if (descriptionLabel?.text == null) {
                return ""
            }
            return descriptionLabel?.text.toString()
        }
        set(s) {
            // An empty string hides both views with INVISIBLE, so the row keeps its layout space;
            // the text is still assigned below.
            if (s.isEmpty()) {
                descriptionLabel?.visibility = View.INVISIBLE
                descriptionContainer?.visibility = View.INVISIBLE
            } else {
                descriptionContainer?.visibility = View.VISIBLE
                descriptionLabel?.visibility = View.VISIBLE
            }
            descriptionLabel?.text = s
        }

    init {
        // Makes the whole row respond to taps.
        isClickable = true
    }
}
