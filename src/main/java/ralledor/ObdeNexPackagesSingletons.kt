/*
 * Keeps three composable lambdas, each wrapped once by c3.h_2.c under a fixed integer key and
 * stored as an object property, so the same instance is reused. itemsContent forwards to
 * showObdeNexLoadingItem. loadingContent and errorContent ignore the AsyncImagePainter state they
 * receive and render a fixed body. Each body runs only when composer.shouldExecute approves the
 * changed flags, and otherwise calls just composer.I(). Its w_2.Y and w_2.X calls run only while
 * w_2.P() is true.
 */
package ralledor

import androidx.compose.foundation.layout.e0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.m5_2
import androidx.compose.runtime.w_2
import androidx.compose.ui.Modifier
import app.theme.PaletteColors
import coil.compose.AsyncImagePainter
import config.ClientConfig
import hb.p
import n1.o0_2
import o2.b2_2
import v1.g_2

/**
 * Composable lambdas used by the deco frame packages section.
 */
internal object ObdeNexPackagesSingletons {
    // region Section
    val itemsContent: (g_2, Int, Composer, Int) -> Unit = c3.h_2.c(-338596205, false, { _: g_2, _: Int, composer: Composer, changed: Int ->
        if (composer.shouldExecute((changed and 0x81) != 128, changed and 1)) {
            // This branch runs only when shouldExecute approves. Its first argument is false only
            // when bits 0x81 of changed equal exactly 128: changed = 128 gives false, and 129
            // gives true.
            if (w_2.P()) {
                w_2.Y(-338596205, changed, -1, "com.linecorp.caldanor.compose.ui.home.section.decoframepackage.ComposableSingletons\$ObdeNexPackagesSectionKt.lambda$-338596205.<anonymous> (ObdeNexPackagesSection.kt:110)")
            }
            // Both the scope and index arguments are ignored, so every item renders the same body.
            showObdeNexLoadingItem(composer, 0)
            if (w_2.P()) {
                w_2.X()
            }
        } else {
            composer.I()
        }
    }) as (g_2, Int, Composer, Int) -> Unit
    // endregion
    // region Inner Content
    val loadingContent: (p, AsyncImagePainter.State.Loading, Composer, Int) -> Unit = c3.h_2.c(-1906855239, false, { _: p, _: AsyncImagePainter.State.Loading, composer: Composer, changed: Int ->
        if (composer.shouldExecute((changed and 0x81) != 128, changed and 1)) {
            if (w_2.P()) {
                w_2.Y(-1906855239, changed, -1, "com.linecorp.caldanor.compose.ui.home.section.decoframepackage.ComposableSingletons\$ObdeNexPackagesSectionKt.lambda$-1906855239.<anonymous> (ObdeNexPackagesSection.kt:278)")
            }
            // The bare Modifier is kept so that the node and its child each build from it
            // separately.
            val baseModifier = Modifier
            val modifier = e0_2.f(baseModifier, 0f, 1, null)
            val measurePolicy = androidx.compose.foundation.layout.h_2.i(h3.e_2.a.e(), false)
            val hashCode = androidx.compose.runtime.h_2.b(composer, 0).hashCode()
            val localMap = composer.p()
            val materializedModifier = androidx.compose.ui.c_2.e(composer, modifier)
            val nodeCompanion = g4.g_2.n
            val factory = nodeCompanion.a()
            if (composer.i() == null) {
                androidx.compose.runtime.h_2.d()
            }
            composer.F()
            if (composer.e()) {
                composer.O(factory)
            } else {
                composer.q()
            }
            val updater = m5_2.b(composer)
            m5_2.e(updater, measurePolicy, nodeCompanion.c())
            m5_2.e(updater, localMap, nodeCompanion.e())
            val setCompositeKeyHash = nodeCompanion.b()
            // The hash is written only when updater.e() is true or the stored updater.A() differs,
            // so an unchanged hash is not applied again on later passes.
            if (updater.e() || updater.A() != hashCode) {
                updater.r(hashCode)
                updater.apply(hashCode, setCompositeKeyHash)
            }
            m5_2.e(updater, materializedModifier, nodeCompanion.d())
            val boxScope = androidx.compose.foundation.layout.m_2.a
            val strokeWidth = c5.h_2.k(2f)
            // The child is drawn with a size built from 28f, PaletteColors.indicatorColor() and
            // the 2f stroke value. It comes after every property set on the node and before
            // composer.t().
            b2_2.a(e0_2.r(baseModifier, c5.h_2.k(28f)), PaletteColors.indicatorColor(), strokeWidth, 0L, 0, composer, 390, 24)
            composer.t()
            if (w_2.P()) {
                w_2.X()
            }
        } else {
            composer.I()
        }
    }) as (p, AsyncImagePainter.State.Loading, Composer, Int) -> Unit

    val errorContent: (p, AsyncImagePainter.State.Error, Composer, Int) -> Unit = c3.h_2.c(1473181039, false, { _: p, _: AsyncImagePainter.State.Error, composer: Composer, changed: Int ->
        if (composer.shouldExecute((changed and 0x81) != 128, changed and 1)) {
            if (w_2.P()) {
                w_2.Y(1473181039, changed, -1, "com.linecorp.caldanor.compose.ui.home.section.decoframepackage.ComposableSingletons\$ObdeNexPackagesSectionKt.lambda$1473181039.<anonymous> (ObdeNexPackagesSection.kt:290)")
            }
            // The error state is ignored, and the body always shows ClientConfig.errorImage,
            // resolved through l4.d_2.c, with the same e0_2.f modifier call the loading node uses.
            o0_2.c(l4.d_2.c(ClientConfig.errorImage, composer, 0), null, e0_2.f(Modifier, 0f, 1, null), null, e4.h_2.a.e(), 0f, null, composer, 25008, 104)
            if (w_2.P()) {
                w_2.X()
            }
        } else {
            composer.I()
        }
    }) as (p, AsyncImagePainter.State.Error, Composer, Int) -> Unit
// endregion
}
