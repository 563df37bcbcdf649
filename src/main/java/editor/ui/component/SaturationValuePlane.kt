package editor.ui.component

import a2.g_2
import a4.t0_2

import androidx.compose.foundation.layout.e0_2
import androidx.compose.runtime.h5_2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.u4_2
import androidx.compose.ui.d_2
import androidx.compose.ui.input.pointer.PointerInputEventHandler

import c5.h_2

import o3.h0
import o3.z_2

import q3.f_2

import compose.extension.DpConversions

import t1.n_2

import util.v_2

fun SaturationValuePlane(
    state: ColorPickerState,
    modifier: d_2?,
    composer: m_2,
    changed: Int,
    defaults: Int
) {
    var modifier = modifier
    val restarted = composer.g(1323848068)
    var dirty = changed
    if (changed and 6 == 0) {
        dirty =
            dirty or (if (restarted.U(state)) 4 else 2)
    }
    // Bit 2 of defaults marks modifier as defaulted; its slot is mask 48.
    val modifierDefault = defaults and 2
    if (modifierDefault != 0) {
        dirty = dirty or 48
    } else if (changed and 48 == 0) {
        dirty =
            dirty or (if (restarted.U(modifier)) 32 else 16)
    }
    if (restarted.n(
            dirty and 19 != 18,
            dirty and 1
        )
    ) {
        if (modifierDefault != 0) {
            modifier = d_2.a_5
        }
        if (androidx.compose.runtime.w_2.P()) {
            androidx.compose.runtime.w_2.Y(
                1323848068,
                dirty,
                -1,
                "com.linecorp.caldanor.editor.ui.component.SaturationValuePlane (SaturationValuePlane.kt:137)"
            )
        }
        // Shifting dirty right by 3 with mask 14 moves modifier's bits 4 to 6 to the first
        // argument's slot. 3072 marks the content lambda's slot with both bits.
        t1.m_2.c(
            modifier!!, null, false,
            c3.h_2.e(
                -954340370,
                true,
                { boxScope: n_2, m2: m_2, int: Int ->
                    layoutPlaneContent(
                        state,
                        boxScope,
                        m2,
                        int
                    )
                },
                restarted, 54
            ) as (n_2, m_2, Int) -> Unit, restarted, dirty shr 3 and 14 or 3072, 6
        )
        if (androidx.compose.runtime.w_2.P()) {
            androidx.compose.runtime.w_2.X()
        }
    } else {
        restarted.I()
    }
    val scope = restarted.j()
    if (scope != null) {
        val capturedModifier = modifier

        scope.a { m2, int ->
            recomposeSaturationValuePlane(state, capturedModifier, changed, defaults, m2, int)
        }
    }
}

private fun createSaturationBrush(state: ColorPickerState, w: Float, h: Float): z_2 {
    val colorStops = v_2.r(
        arrayOf(
            h0.k(h0.b.i()),
            h0.k(state.color)
        )
    )
    // The gradient runs from w to h + w. Example: a 300 dp box at density 2 gives trackWidthPx 556
    // and thumbLength 20, so the gradient spans from 20 px to 576 px.
    return z_2.a_2.c(z_2.b, colorStops, w, h + w, 0, 8, null)
}

private fun layoutPlaneContent(state: ColorPickerState, boxWithConstraintsScope: n_2, m2: m_2, int: Int) {
    val composer: m_2 = m2
    var changed: Int = int
    if (changed and 6 == 0) {
        changed = changed or (if (composer.U(boxWithConstraintsScope)) 4 else 2)
    }
    if (composer.n(changed and 19 != 18, changed and 1)) {
        if (androidx.compose.runtime.w_2.P()) {
            androidx.compose.runtime.w_2.Y(
                -954340370,
                changed,
                -1,
                "com.linecorp.caldanor.editor.ui.component.SaturationValuePlane.<anonymous> (SaturationValuePlane.kt:141)"
            )
        }
        val thumbBoundarySize = h_2.k(22.0f)
        val borderWidth = h_2.k(1.0f)
        // Gradient start offset in px: half the thumb minus the border
        val thumbLength = DpConversions.toPx(h_2.k(h_2.k(thumbBoundarySize / 2) - borderWidth), composer, 6)
        // The box is 22 dp narrower than its width, so the thumb's offset stays inside it.
        // Example: width 300 gives offsets 0 to 278, plus the thumb's 22 makes 300.
        val trackWidth = h_2.k(boxWithConstraintsScope.c() - thumbBoundarySize)
        val thumbMaxX = h_2.k(trackWidth / 1.0f)
        val thumbMaxXPx = DpConversions.toPx(thumbMaxX, composer, 0)
        // The vertical brush uses the full height, while the thumb uses trackHeight.
        val heightPx = DpConversions.toPx(boxWithConstraintsScope.h(), composer, 0)
        val trackHeight = h_2.k(boxWithConstraintsScope.h() - thumbBoundarySize)
        val thumbMaxY = h_2.k(trackHeight / 1.0f)
        val thumbMaxYPx = DpConversions.toPx(thumbMaxY, composer, 0)
        val trackWidthPx = DpConversions.toPx(trackWidth, composer, 0)
        val color = state.color

        // Horizontal gradient from white to the current hue
        val brushKey = composer.b(trackWidthPx) or composer.d(color)
        var brushHolder = composer.A()
        if (brushKey || brushHolder == m_2.a.a()) {
            brushHolder = u4_2.e {
                createSaturationBrush(
                    state = state,
                    w = thumbLength,
                    h = trackWidthPx
                )
            }
            composer.r(brushHolder)
        }
        val saturationBrush = brushHolder as h5_2<z_2>

        // Vertical gradient from transparent to dark
        val heightKey = composer.b(heightPx)
        var valueBrushHolder = composer.A()
        if (heightKey || valueBrushHolder == m_2.a.a()) {
            val brushCompanion = z_2.b
            val colorCompanion = h0.b
            valueBrushHolder = z_2.a_2.m(
                brushCompanion,
                v_2.r(
                    arrayOf(
                        h0.k(h0.o(colorCompanion.a(), 0.0f, 0.0f, 0.0f, 0.0f, 14, null)),
                        h0.k(colorCompanion.a())
                    )
                ), thumbLength, heightPx, 0, 8, null
            )
            composer.r(valueBrushHolder)
        }
        val valueBrush = valueBrushHolder as z_2

        // The thumb offset is recomputed when the track size or the state object changes.
        val xStateChanged = composer.U(state)
        val xKey = composer.b(trackWidth) or xStateChanged
        var thumbXHolder = composer.A()
        if (xKey || thumbXHolder == m_2.a.a()) {
            val maxX = thumbMaxX
            thumbXHolder = u4_2.e {
                calcThumbX(
                    state = state,
                    maxY = maxX
                )
            }
            composer.r(thumbXHolder)
        }
        val thumbX = thumbXHolder as h5_2<h_2>

        val yStateChanged = composer.U(state)
        val yKey = composer.b(trackHeight) or yStateChanged
        var thumbYHolder = composer.A()
        if (yKey || thumbYHolder == m_2.a.a()) {
            val maxY = thumbMaxY
            thumbYHolder = u4_2.e {
                calcThumbY(
                    state = state,
                    maxY = maxY
                )
            }
            composer.r(thumbYHolder)
        }
        val thumbY = thumbYHolder as h5_2<h_2>

        val d = d_2.a_5
        val planeModifier = l3.g_2.a(
            androidx.compose.foundation.layout.z_2.n(e0_2.f(d, 0.0f, 1, null), borderWidth),
            g_2.c(h_2.k(8.0f))
        )
        // The draw lambda is rebuilt only when either brush object changes, so an unchanged plane
        // keeps the same callback.
        val drawKey = composer.U(saturationBrush) or composer.U(valueBrush)
        var onDraw = composer.A()
        if (drawKey || onDraw == m_2.a.a()) {
            onDraw = { scope: f_2 ->
                drawPlane(valueBrush, saturationBrush, scope)
            }
            composer.r(onDraw)
        }
        n1.t_2.b(planeModifier, onDraw as (f_2) -> Unit, composer, 0)
        val thumbModifier = androidx.compose.foundation.layout.u_2.e(d, readThumbX(thumbX), readThumbY(thumbY))
        // The handler is rebuilt when state or either px limit changes, so drag deltas are always
        // divided by the current sizes.
        val handlerKey = composer.U(state) or composer.b(thumbMaxXPx) or composer.b(thumbMaxYPx)
        var pointerHandler = composer.A()
        if (handlerKey || pointerHandler == m_2.a.a()) {
            pointerHandler = SaturationPointerHandler(state = state, width = thumbMaxXPx, height = thumbMaxYPx)
            composer.r(pointerHandler)
        }
        ColorPanelIndicator(
            thumbBoundarySize,
            t0_2.c(thumbModifier, state, pointerHandler as PointerInputEventHandler),
            composer,
            6,
            0
        )
        if (androidx.compose.runtime.w_2.P()) {
            androidx.compose.runtime.w_2.X()
        }
    } else {
        composer.I()
    }
}

/**
 * Maps saturation from 0 to 1 onto 0 to maxY. Example: 0.5 with a limit of 278 gives 139.
 */
private fun calcThumbX(state: ColorPickerState, maxY: Float): h_2 {
    return h_2.h(h_2.k(state.saturation * maxY))
}

private fun readBrush(brushHolder: h5_2<out z_2>): z_2 {
    return brushHolder.value
}

/**
 * Inverted so that value 1 sits at the top. Example: value 0.25 with maxY 178 gives 133.5.
 */
private fun calcThumbY(state: ColorPickerState, maxY: Float): h_2 {
    return h_2.h(h_2.k((1f - state.value) * maxY))
}

private fun readThumbX(thumbXHolder: h5_2<h_2>): Float {
    return thumbXHolder.value.p()
}

private fun readThumbY(thumbYHolder: h5_2<h_2>): Float {
    return thumbYHolder.value.p()
}

/**
 * The saturation brush is drawn first and the value brush on top of it; swapping them would hide
 * the darkening.
 */
private fun drawPlane(
    valueBrush: z_2,
    saturationBrush: h5_2<z_2>,
    scope: f_2
) {
    f_2.a0(scope, readBrush(saturationBrush), 0L, 0L, 0.0f, null, null, 0, 126, null)
    f_2.a0(scope, valueBrush, 0L, 0L, 0.0f, null, null, 0, 126, null)
}

private fun recomposeSaturationValuePlane(
    state: ColorPickerState,
    modifier: d_2?,
    changed: Int,
    defaults: Int,
    m2: m_2,
    int: Int
) {
    SaturationValuePlane(state, modifier, m2, androidx.compose.runtime.e3_2.a(changed or 1), defaults)
}

fun rememberSaturationValuePlaneState(
    hue: Float,
    saturationValue: SaturationValue?,
    onChange: ((SaturationValue) -> Unit)?,
    composer: m_2,
    changed: Int,
    defaults: Int
): ColorPickerState {
    var saturationValue = saturationValue
    var onChange = onChange
    // A defaulted saturationValue is created again on every call and is not remembered.
    if (defaults and 2 != 0) {
        saturationValue = SaturationValue()
    }
    // The empty handler is remembered once so it keeps the same identity across calls and does not
    // trigger a new state.
    if (defaults and 4 != 0) {
        var emptyHandler = composer.A()
        if (emptyHandler == m_2.a.a()) {
            emptyHandler = { _: SaturationValue -> }
            composer.r(emptyHandler)
        }
        onChange = emptyHandler as (SaturationValue) -> Unit
    }
    if (androidx.compose.runtime.w_2.P()) {
        androidx.compose.runtime.w_2.Y(
            1878518331,
            changed,
            -1,
            "com.linecorp.caldanor.editor.ui.component.rememberSaturationValuePlaneState (SaturationValuePlane.kt:119)"
        )
    }

    // If the slot is 0, xor 6 gives 6, which is above 4, so hue is compared. Slot 2 gives 4 and
    // skips the comparison. Slot 4 counts as changed through the test after ||.
    val hueChanged = (changed and 14 xor 6 > 4) && composer.b(hue) || changed and 6 == 4
    val saturationValueChanged = (changed and 112 xor 48 > 32) && composer.U(saturationValue) || changed and 48 == 32
    val onChangeChanged = (changed and 896 xor 384 > 256) && composer.U(onChange) || changed and 384 == 256

    var stateHolder = composer.A()
    // A new ColorPickerState replaces the remembered one whenever hue, saturationValue or onChange
    // changes.
    if ((hueChanged or saturationValueChanged or onChangeChanged) || stateHolder == m_2.a.a()) {
        // saturationValue and onChange must not be null unless their default bit is set.
        stateHolder = ColorPickerState(hue = hue, saturationValue = saturationValue!!, onChange = onChange!!)
        composer.r(stateHolder)
    }

    val state = stateHolder as ColorPickerState
    if (androidx.compose.runtime.w_2.P()) {
        androidx.compose.runtime.w_2.X()
    }
    return state
}
