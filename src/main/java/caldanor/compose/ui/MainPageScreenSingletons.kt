/*
 * Holds two composable lambdas, each built once by h_2.c and exposed through a getter that returns
 * the same stored instance on every read. Both lambdas check the changed mask before doing any
 * work. The icon lambda passes the app_bar_icon drawable, resolved by d_2.c, to o0_2.c. The other
 * lambda only emits its trace markers.
 */
package caldanor.compose.ui

import androidx.compose.runtime.m_2
import androidx.compose.runtime.w_2
import c3.h_2
import commonres.R
import l4.d_2
import n1.o0_2
import t1.f2_2

/**
 * Remembered composable lambdas used by the main page screen's app bar (LcsAppBarRenew).
 */
internal object MainPageScreenSingletons {
  val iconLambda: Function3<f2_2, m_2, Int, Unit>
    get() = _iconLambda

  val emptyLambda: Function3<f2_2, m_2, Int, Unit>
    get() = _emptyLambda
}

@Suppress("UNCHECKED_CAST")
private val _iconLambda: Function3<f2_2, m_2, Int, Unit> =
  h_2.c(
    -419704027,
    false,
    { scope: f2_2, composer: m_2, changed: Int ->
      if (composer.n((changed and 0x11) != 16, changed and 1)) {
        // The w_2.Y call here and the w_2.X call at the end of the branch are each guarded by
        // w_2.P().
        if (w_2.P()) {
          w_2.Y(
            -419704027,
            changed,
            -1,
            "com.linecorp.caldanor.compose.ui.ComposableSingletons\$MainPageScreenV2Kt.lambda\$-419704027.<anonymous> (MainPageScreenV2.kt:208)",
          )
        }
        o0_2.c(
          d_2.c(R.drawable.app_bar_icon, composer, 0),
          null,
          null,
          null,
          null,
          0.0f,
          null,
          composer,
          48,
          124,
        )
        if (w_2.P()) {
          w_2.X()
        }
      } else {
        // This branch is taken when composer.n returns false, and the lambda then draws nothing.
        composer.I()
      }
    },
  ) as Function3<f2_2, m_2, Int, Unit>

@Suppress("UNCHECKED_CAST")
private val _emptyLambda: Function3<f2_2, m_2, Int, Unit> =
  h_2.c(
    1941056870,
    false,
    { _: f2_2, composer: m_2, changed: Int ->
      if (composer.n((changed and 0x11) != 16, changed and 1)) {
        if (w_2.P()) {
          w_2.Y(
            1941056870,
            changed,
            -1,
            "com.linecorp.caldanor.compose.ui.ComposableSingletons\$MainPageScreenV2Kt.lambda\$1941056870.<anonymous> (MainPageScreenV2.kt:213)",
          )
        }
        if (w_2.P()) {
          w_2.X()
        }
      } else {
        composer.I()
      }
    },
  ) as Function3<f2_2, m_2, Int, Unit>
