/*
 * Keeps one lambda in an object so that it is built once and reused. When its first check on
 * composer and changed passes, it passes d_2.c of ClientConfig.actionIcon to g1_2.a; otherwise it
 * calls composer.I().
 */
package app.seldanex

import androidx.compose.runtime.m_2
import androidx.compose.runtime.w_2

import c3.h_2

import js.ClientConfig

import l4.d_2

import o2.g1_2

import o3.h0

internal object SeldaNexSheetComposables {
    val contentLambda: Function2<m_2, Int, Unit> = h_2.c(
        -647213936,
        false,
    ) { composer, changed ->
        if (composer.n(changed and 0b011 != 0b010, changed and 0b001)) {
            if (w_2.P()) {
                w_2.Y(
                    -647213936,
                    changed,
                    -1,
                    "com.linecorp.caldanor.compose.ui.seldanex.ComposableSingletons" +
                            "\$SeldaNexSheetKt.lambda\$-647213936.<anonymous> (SeldaNexSheet.kt:235)",
                )
            }
            g1_2.a(
                d_2.c(ClientConfig.actionIcon, composer, 0),
                null,
                null,
                h0.b.a(),
                composer,
                3120,
                4,
            )
            // Paired with the w_2.Y call above under the same w_2.P() check.
            if (w_2.P()) {
                w_2.X()
            }
        } else {
            composer.I()
        }
    }
}
