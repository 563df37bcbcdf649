package app.sticker.screen

import androidx.compose.foundation.layout.z_2
import androidx.compose.runtime.a1_2
import androidx.compose.runtime.e2_2
import androidx.compose.runtime.e3_2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.u4_2
import androidx.compose.runtime.w_2
import androidx.compose.ui.d_2
import colors.ColorIds
import app.ui.component.LcsAppBar
import composition.ComposeLambdas
import coroutines.WorkScope
import foundation.Scrolling
import graphics.ColorValues
import layout.ButtonScope
import layout.InsetsModifiers
import layout.Paddings
import material.AppBarInsetDefaults
import material.ScaffoldInsetDefaults
import material.Scaffolds
import material.TextComponent
import resources.ColorResources
import style.TextOverflows
import theme.TextStyles
import unit.DpValues
import unit.TextUnits

/**
 * Shows title in the app bar and the text from licenseProvider in a scrolling body. The body keeps
 * its initial text until the provider returns, and a null result is stored as an empty string.
 */
fun LicenseScreen(
    title: String,
    licenseProvider: suspend () -> String?,
    modifier: d_2?,
    composer: m_2,
    changed: Int,
    defaults: Int
) {
    val composer2: m_2 = composer.g(-178534385)
    var changed2 = changed
    // Bit pairs are 2/4 for title, 16/32 for licenseProvider and 128/256 for modifier. A defaulted
    // modifier gets both bits of its pair, 384.
    if ((changed and 6) == 0) {
        changed2 = (if (composer2.U(title)) 4 else 2) or changed
    }
    if ((changed and 48) == 0) {
        changed2 = changed2 or (if (composer2.C(licenseProvider)) 32 else 16)
    }
    val modifierDefault = defaults and 4
    var modifier2 = modifier
    if (modifierDefault != 0) {
        changed2 = changed2 or 384
    } else if ((changed and 384) == 0) {
        changed2 = changed2 or (if (composer2.U(modifier)) 256 else 128)
    }
    // 147 = 1 + 2 + 16 + 128. The first argument is false only when each pair holds its lower bit
    // and bit 0 is clear.
    if (composer2.n((changed2 and 147) != 146, changed2 and 1)) {
        modifier2 = if (modifierDefault != 0) d_2.a_5 else modifier2
        if (w_2.P()) {
            w_2.Y(-178534385, changed2, -1, "com.linecorp.caldanor.compose.ui.screen.LicenseScreen (LicenseScreen.kt:39)")
        }
        val scaffoldState = Scaffolds.rememberState(null, null, composer2, 0, 3)
        var licenseTextValue = composer2.A()
        if (licenseTextValue == m_2.a.a()) {
            // Created once per slot with an empty string. The loaded text is kept across later
            // passes instead of being reset.
            licenseTextValue = u4_2.j("", null, 2, null)
            composer2.r(licenseTextValue)
        }
        val licenseText = licenseTextValue as e2_2<String>
        // The scroll starts at 0. Only the vertical scroll on the body text uses this state.
        val scrollState2 = Scrolling.rememberState(0, composer2, 0, 1)
        val contentInsets = ScaffoldInsetDefaults.INSTANCE.contentInsets(composer2, ScaffoldInsetDefaults.stable)
        val backgroundColor = ColorResources.color(ColorIds.screenBackground, composer2, 0)
        val topBar = ComposeLambdas.remember(326235017, true, { composer3: m_2, changed3: Int ->
            if (
                composer3.n((changed3 and 3) != 2, changed3 and 1)
            ) {
                if (w_2.P()) {
                    w_2.Y(326235017, changed3, -1, "com.linecorp.caldanor.compose.ui.screen.LicenseScreen.<anonymous> (LicenseScreen.kt:50)")
                }
                val topBarInsets = AppBarInsetDefaults.INSTANCE.windowInsets(composer3, AppBarInsetDefaults.stable)
                LcsAppBar.AppBarContent(
                    null,
                    ColorValues.companion.background(),
                    LicenseScreenSingletons.content,
                    ComposeLambdas.remember(1085283473, true, { scope: ButtonScope, composer4: m_2, changed4: Int ->
                        if (
                            composer4.n((changed4 and 17) != 16, changed4 and 1)
                        ) {
                            if (w_2.P()) {
                                w_2.Y(1085283473, changed4, -1, "com.linecorp.caldanor.compose.ui.screen.LicenseScreen.<anonymous>.<anonymous> (LicenseScreen.kt:57)")
                            }
                            val titleStyle = TextStyles.appBarTitle()
                            TextComponent.text(
                                title,
                                null,
                                0,
                                0,
                                null,
                                null,
                                null,
                                0,
                                null,
                                null,
                                0,
                                TextOverflows.companion.ellipsis(),
                                false,
                                1,
                                0,
                                null,
                                titleStyle,
                                composer4,
                                0,
                                3120,
                                55294
                            )
                            if (w_2.P()) {
                                w_2.X()
                            }
                        } else {
                            composer4.I()
                        }
                    }, composer3, 54),
                    null,
                    0.0f,
                    topBarInsets,
                    null,
                    composer3,
                    3504,
                    177
                )
                if (w_2.P()) {
                    w_2.X()
                }
            } else {
                composer3.I()
            }
        }, composer2, 54)
        val content = ComposeLambdas.remember(-848139792, true, { paddings: Paddings, composer3: m_2, changed3: Int ->
            var changed4 = changed3
            if ((changed3 and 6) == 0) {
                changed4 = changed4 or (if (composer3.U(paddings)) 4 else 2)
            }
            if (
                composer3.n((changed4 and 19) != 18, changed4 and 1)
            ) {
                if (w_2.P()) {
                    w_2.Y(-848139792, changed4, -1, "com.linecorp.caldanor.compose.ui.screen.LicenseScreen.<anonymous> (LicenseScreen.kt:69)")
                }
                // The same paddings value goes both into z_2.l, applied before the scroll, and
                // into consume around the whole chain.
                TextComponent.text(
                    readLicenseText(licenseText),
                    InsetsModifiers.consume(
                        z_2.n(
                            Scrolling.vertical(z_2.l(d_2.a_5, paddings), scrollState2, false, null, false, 14, null),
                            DpValues.of(24)
                        ),
                        paddings
                    ),
                    ColorResources.color(ColorIds.bodyText, composer3, 0),
                    TextUnits.sp(15),
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    TextUnits.sp(26),
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer3,
                    3072,
                    6,
                    130032
                )
                if (w_2.P()) {
                    w_2.X()
                }
            } else {
                composer3.I()
            }
        }, composer2, 54)
        // changed2 shr 3 and 112 moves modifier's pair from 128/256 down to 16/32, the slot of the
        // second argument, modifier2. For example, 384 becomes 48. 3072 is always or-ed in.
        Scaffolds.scaffold(
            contentInsets,
            modifier2,
            scaffoldState,
            topBar,
            null,
            null,
            null,
            0,
            false,
            null,
            false,
            null,
            0.0f,
            0,
            0,
            0,
            backgroundColor,
            0,
            content,
            composer2,
            changed2 shr 3 and 112 or 3072,
            100663296,
            196592
        )
        // The load block is rebuilt only when licenseProvider flags a change or the slot is empty,
        // so a rebuilt block always calls the current provider.
        val providerChanged = composer2.C(licenseProvider)
        var loadLicense = composer2.A()
        if (providerChanged || loadLicense == m_2.a.a()) {
            val block: suspend WorkScope.() -> Unit = {
                val result = licenseProvider()
                writeLicenseText(licenseText, result ?: "")
            }
            loadLicense = block
            composer2.r(loadLicense)
        }
        // Called with Unit as the first argument and the stored block. The block writes result ?:
        // "", so a null from the provider never reaches the text state.
        a1_2.e(Unit, loadLicense as suspend WorkScope.() -> Unit, composer2, 6)
        if (w_2.P()) {
            w_2.X()
        }
    } else {
        composer2.I()
    }
    // The restart passes the original changed with bit 0 set, along with the same defaults. The
    // bit pairs and the default modifier are therefore worked out again.
    val scopeUpdateScope = composer2.j()
    if (scopeUpdateScope != null) {
        val modifier3 = modifier2
        scopeUpdateScope.a { composer3: m_2, _: Int ->
            LicenseScreen(title, licenseProvider, modifier3, composer3, e3_2.a(changed or 1), defaults)
        }
    }
}

private fun readLicenseText(knowledgeInfo: e2_2<String>): String {
    return knowledgeInfo.getValue()
}

private fun writeLicenseText(knowledgeInfo: e2_2<String>, string: String) {
    knowledgeInfo.setValue(string)
}
