package editor.ui.component

import androidx.compose.foundation.layout.e0_2
import androidx.compose.foundation.layout.z_2
import androidx.compose.runtime.m5_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.d_2

import b5.j_2

import c5.h_2
import c5.x_2

import g4.g_2

import h3.e_2

import app.theme.PaletteColors

import n1.o0_2

import q4.e3_2
import q4.j0_2

import compose.extension.ClickModifiers

import s3.b_2

import t1.p

/**
 * Used only when the colors argument is left at its default (bit 32 of defaults).
 */
private val defaultToolStyle = EditorToolItemColor(
    PaletteColors.toolPrimary(),
    PaletteColors.toolSecondary()
)

/**
 * Every label uses this style; the labelStyle argument only feeds the label's modifier.
 */
private val defaultLabelStyle: e3_2 = e3_2(
    fontSize = x_2.g(9),
    textAlign = j_2.b.a(),
    platformStyle = j0_2(false)
)

fun EditorToolItem(
    iconPainter: b_2,
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: d_2?,
    label: String?,
    colors: EditorToolItemColor?,
    labelStyle: h_2?,
    composer: m_2,
    changed: Int,
    defaults: Int
) {
    var modifier = modifier
    var label = label
    var colors = colors
    var labelStyle = labelStyle
    val restarted = composer.g(-1587213049)
    // Each parameter has a three-bit slot in dirty, starting at bits 1 to 3 (iconPainter), then 4
    // to 6 (onClick), and so on up to bits 19 to 21 (labelStyle). The upper value means changed,
    // the lower one means unchanged.
    var dirty = changed
    if (changed and 6 == 0) {
        dirty =
            dirty or (if (restarted.C(iconPainter)) 4 else 2)
    }
    if (changed and 48 == 0) {
        dirty =
            dirty or (if (restarted.C(onClick)) 32 else 16)
    }
    if (changed and 384 == 0) {
        dirty =
            dirty or (if (restarted.a(enabled)) 256 else 128)
    }
    // Bits of `defaults` mark the parameters the caller left at their default value
    val modifierDefault = defaults and 8
    // A defaulted parameter gets both bits of its slot, such as 3072. The low bit is set, so the
    // parameter reads as unchanged and never forces the body.
    if (modifierDefault != 0) {
        dirty = dirty or 3072
    } else if (changed and 3072 == 0) {
        dirty =
            dirty or (if (restarted.U(modifier)) 2048 else 1024)
    }
    val labelDefault = defaults and 16
    if (labelDefault != 0) {
        dirty = dirty or 24576
    } else if (changed and 24576 == 0) {
        dirty = dirty or (if (restarted.U(label)) 16384 else 8192)
    }
    val colorsDefault = defaults and 32
    if (colorsDefault != 0) {
        dirty = dirty or 196608
    } else if (changed and 196608 == 0) {
        dirty =
            dirty or (if (restarted.U(colors)) 131072 else 65536)
    }
    val labelStyleDefault = defaults and 64
    if (labelStyleDefault != 0) {
        dirty = dirty or 1572864
    } else if (changed and 1572864 == 0) {
        dirty =
            dirty or (if (restarted.U(labelStyle)) 1048576 else 524288)
    }
    // 599187 selects bit 0 plus the low bit of all seven slots. 599186 is the case where every
    // slot reads unchanged and nothing is forced.
    if (restarted.n(
            dirty and 599187 != 599186,
            dirty and 1
        )
    ) {
        // Defaults are filled in only on this branch. On the other branch the captured values stay
        // null, and the restart passes the same defaults so they get filled in again.
        if (modifierDefault != 0) {
            modifier = d_2.a_5
        }
        if (labelDefault != 0) {
            label = null
        }
        if (colorsDefault != 0) {
            colors = defaultToolStyle
        }
        if (labelStyleDefault != 0) {
            labelStyle = null
        }
        if (androidx.compose.runtime.w_2.P()) {
            androidx.compose.runtime.w_2.Y(
                -1587213049,
                dirty,
                -1,
                "com.linecorp.caldanor.editor.ui.component.EditorToolItem (EditorToolItem.kt:61)"
            )
        }
        val alignment = e_2.a
        val centerHorizontally = alignment.g()
        restarted.V(-598337918)
        // The click modifier is added only when enabled. Shifting dirty left by 15 moves onClick's
        // bits 4 to 6 to bits 19 to 21 (mask 3670016 = 7 shl 19), which is onClick's slot in that
        // call.
        val toolItemModifier = if (enabled) {
            modifier!!.s(
                ClickModifiers.clickable(
                    d_2.a_5,
                    null,
                    false,
                    null,
                    null,
                    false,
                    onClick,
                    restarted,
                    dirty shl 15 and 3670016,
                    31
                )
            )
        } else {
            modifier!!.s(d_2.a_5)
        }
        restarted.N()
        // Only the fourth padding value, 8, is given; mask 7 leaves the first three at their
        // defaults.
        val toolItemModifier2 = z_2.r(
            toolItemModifier,
            0.0f,
            0.0f,
            0.0f,
            h_2.k(8),
            7,
            null
        )

        // Column node holding the icon box and the label
        val columnMeasurePolicy = p.a(t1.h_2.a.k(), centerHorizontally, restarted, 48)
        val columnKeyHash = java.lang.Long.hashCode(androidx.compose.runtime.h_2.b(restarted, 0))
        val columnLocals = restarted.p()
        val columnNodeModifier = androidx.compose.ui.c_2.e(restarted, toolItemModifier2)
        val nodeApply = g_2.n
        val nodeConstructor: () -> g_2 = nodeApply.a()

        // Each node is built in a fixed order: F, then create or reuse, then measure policy,
        // locals, key hash and modifier. The box node is closed by the t() after the icon, and the
        // column node by the t() after the label.
        if (restarted.i() == null) {
            androidx.compose.runtime.h_2.d()
        }

        restarted.F()

        if (restarted.e()) {
            restarted.O(nodeConstructor)
        } else {
            restarted.q()
        }

        val columnUpdater = m5_2.b(restarted)
        m5_2.e(columnUpdater, columnMeasurePolicy, nodeApply.c())
        m5_2.e(columnUpdater, columnLocals, nodeApply.e())
        val setColumnKeyHash = nodeApply.b()
        // The key hash is written only for a new node or when the stored hash differs.
        if (columnUpdater.e() || columnUpdater.A() != columnKeyHash) {
            columnUpdater.r(columnKeyHash)
            columnUpdater.J(columnKeyHash, setColumnKeyHash)
        }
        m5_2.e(columnUpdater, columnNodeModifier, nodeApply.d())

        // Fixed-size box with the centered icon
        val d = d_2.a_5
        // The icon sits in a 48-square box centred by alignment.e().
        val boxModifier = e0_2.r(
            d,
            h_2.k(48)
        )
        val boxMeasurePolicy = androidx.compose.foundation.layout.h_2.i(alignment.e(), false)
        val boxKeyHash = java.lang.Long.hashCode(androidx.compose.runtime.h_2.b(restarted, 0))
        val boxLocals = restarted.p()
        val boxNodeModifier = androidx.compose.ui.c_2.e(restarted, boxModifier)
        val nodeConstructor2: () -> g_2 = nodeApply.a()

        if (restarted.i() == null) {
            androidx.compose.runtime.h_2.d()
        }

        restarted.F()

        if (restarted.e()) {
            restarted.O(nodeConstructor2)
        } else {
            restarted.q()
        }

        val boxUpdater = m5_2.b(restarted)
        m5_2.e(boxUpdater, boxMeasurePolicy, nodeApply.c())
        m5_2.e(boxUpdater, boxLocals, nodeApply.e())
        val setBoxKeyHash = nodeApply.b()
        if (boxUpdater.e() || boxUpdater.A() != boxKeyHash) {
            boxUpdater.r(boxKeyHash)
            boxUpdater.J(boxKeyHash, setBoxKeyHash)
        }
        m5_2.e(boxUpdater, boxNodeModifier, nodeApply.d())

        // The tint comes from colors.color(enabled), so a disabled item changes the icon colour.
        // dirty and 14 forwards iconPainter's bits, and 48 fills the second argument's slot with
        // both bits.
        o0_2.c(
            iconPainter,
            null,
            null,
            null,
            null,
            0.0f,
            androidx.compose.ui.graphics.d_2.a_2.c(
                androidx.compose.ui.graphics.d_2.b,
                colors!!.color(enabled),
                0,
                2,
                null
            ),
            restarted,
            dirty and 14 or 48,
            60
        )
        restarted.t()
        // Both branches open and close a group with different keys (272798717 and 273104625), so a
        // null label and an empty label produce the same group.
        if (!(label == null || label!!.isEmpty())) {
            restarted.V(272798717)
            val textStyle = defaultLabelStyle
            val labelColor = colors!!.color(enabled)
            // labelStyle only supplies p() to the width modifier. When it is null the modifier
            // adds nothing.
            val labelModifier = if (labelStyle != null) {
                d.s(
                    e0_2.o(
                        d,
                        labelStyle.p(),
                        0.0f,
                        0.0f,
                        0.0f,
                        14,
                        null
                    )
                )
            } else {
                d.s(d)
            }
            // Shifting dirty right by 12 with mask 14 moves label's bits 13 to 15 down to bits 1
            // to 3, its slot as the first argument.
            o2.y3_2.b(
                label,
                labelModifier,
                labelColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                textStyle,
                restarted,
                (dirty shr 12 and 14),
                1572864,
                65528
            )
            restarted.N()
        } else {
            restarted.V(273104625)
            restarted.N()
        }
        restarted.t()
        if (androidx.compose.runtime.w_2.P()) {
            androidx.compose.runtime.w_2.X()
        }
    } else {
        restarted.I()
    }
    // The restart reuses the original changed and defaults, not the dirty value computed here.
    val scope = restarted.j()
    if (scope != null) {
        val capturedModifier = modifier
        val capturedLabel = label
        val capturedColors = colors
        val capturedLabelStyle = labelStyle
        scope.a { recomposeComposer, recomposeChanged ->
            editorToolItemRecomposed(
                iconPainter, onClick, enabled, capturedModifier, capturedLabel, capturedColors, capturedLabelStyle,
                changed, defaults, recomposeComposer, recomposeChanged
            )
        }
    }
}

/**
 * Always returns the same shared instance.
 */
fun getDefaultLabelStyle(): e3_2 = defaultLabelStyle

private fun editorToolItemRecomposed(
    iconPainter: b_2,
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: d_2?,
    label: String?,
    colors: EditorToolItemColor?,
    labelStyle: h_2?,
    changed: Int,
    defaults: Int,
    composer: m_2,
    recomposeChanged: Int
) {
    // Setting bit 0 through changed or 1 means the 599186 pattern cannot match, so the restarted
    // call counts as forced.
    EditorToolItem(
        iconPainter, onClick, enabled, modifier, label, colors, labelStyle, composer,
        androidx.compose.runtime.e3_2.a(changed or 1), defaults
    )
}
