@file:JvmName("AvatarErrorViewKt")

package com.linecorp.usersticker.ui.layout

import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.LinearLayout
import com.linecorp.usersticker.avatar.AvatarColors
import com.linecorp.usersticker.avatar.AvatarErrorIds
import com.linecorp.usersticker.avatar.AvatarStickerFailureReason
import com.linecorp.usersticker.resource.ColorRes
import com.linecorp.usersticker.resource.DimenRes
import h.c.a.b_2
import h.c.a.n
import h.c.a.o
import h.c.a.p
import h.c.a.q0.a
import h.c.a.s

/**
 * Both lateinit fields are filled in before init runs, so init can use reloadButton and
 * descriptionTextView.
 */
inline fun ViewManager.avatarErrorView(init: (AvatarErrorView.() -> Unit)? = null): AvatarErrorView {
    val internals = a.a
    val view = AvatarErrorView(internals.e(internals.c(this), 0))

    // Starts hidden, and nothing in this builder shows it, so the caller must change the
    // visibility.
    view.visibility = View.GONE
    s.a(view, b.i.e.a.d(view.context, ColorRes.avatarErrorBackground))
    view.gravity = Gravity.CENTER
    view.orientation = LinearLayout.VERTICAL

    val descriptionTextView =
        b_2.Y.g().invoke(internals.e(internals.c(view), AvatarErrorIds.avatarErrorDescription))
    s.h(descriptionTextView, AvatarStickerFailureReason.avatarErrorDescription)
    internals.a(view, descriptionTextView)
    val descriptionParams = LinearLayout.LayoutParams(p.c(view.context, 224), n.b())
    descriptionParams.topMargin = p.c(view.context, 8)
    o.d(view, p.c(view.context, 48))
    descriptionTextView.layoutParams = descriptionParams
    view.descriptionTextView = descriptionTextView

    val reloadButton = b_2.Y.a().invoke(internals.e(internals.c(view), AvatarErrorIds.avatarErrorReloadButton))
    s.b(reloadButton, AvatarColors.reloadButtonBackground)
    s.h(reloadButton, AvatarStickerFailureReason.reload)
    o.d(reloadButton, p.c(reloadButton.context, 24))
    o.i(reloadButton, p.c(reloadButton.context, 14))
    internals.a(view, reloadButton)
    val reloadButtonParams = LinearLayout.LayoutParams(
        n.b(),
        p.a(view.context, DimenRes.reloadButtonHeight)
    )
    reloadButtonParams.topMargin = p.c(view.context, 24)
    reloadButton.layoutParams = reloadButtonParams
    view.reloadButton = reloadButton

    // init runs before the view is attached to this parent, so its changes are made before
    // attachment.
    init?.invoke(view)
    internals.a(this, view)
    return view
}
