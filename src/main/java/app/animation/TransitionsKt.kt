package app.animation

import androidx.compose.animation.d_2
import androidx.compose.animation.h_2
import androidx.compose.animation.j_2

import c5.o_2

import l1.c4_2
import l1.h0
import l1.l_2

/**
 * The six helpers share one default spec and differ only in the direction value they pass. The
 * enter helpers call a and return h_2, and the exit helpers call e and return j_2.
 */
internal fun <S> d_2<S>.enterFromTop(
    animationSpec: h0<o_2> = l_2.l(visibilityThreshold = o_2.c(c4_2.c(o_2.b))),
): h_2 {
    return a(d_2.a_2.a.c(), animationSpec)
}

internal fun <S> d_2<S>.enterFromStart(
    animationSpec: h0<o_2> = l_2.l(visibilityThreshold = o_2.c(c4_2.c(o_2.b))),
): h_2 {
    return a(d_2.a_2.a.f(), animationSpec)
}

internal fun <S> d_2<S>.enterFromEnd(
    animationSpec: h0<o_2> = l_2.l(visibilityThreshold = o_2.c(c4_2.c(o_2.b))),
): h_2 {
    return a(d_2.a_2.a.d(), animationSpec)
}

internal fun <S> d_2<S>.exitToTop(
    animationSpec: h0<o_2> = l_2.l(visibilityThreshold = o_2.c(c4_2.c(o_2.b))),
): j_2 {
    return e(d_2.a_2.a.d(), animationSpec)
}

internal fun <S> d_2<S>.exitToStart(
    animationSpec: h0<o_2> = l_2.l(visibilityThreshold = o_2.c(c4_2.c(o_2.b))),
): j_2 {
    return e(d_2.a_2.a.a(), animationSpec)
}

internal fun <S> d_2<S>.exitToEnd(
    animationSpec: h0<o_2> = l_2.l(visibilityThreshold = o_2.c(c4_2.c(o_2.b))),
): j_2 {
    return e(d_2.a_2.a.c(), animationSpec)
}
