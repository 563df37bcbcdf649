/*
 * Draws two tutorial tooltips: a frame-timeline variant that shows a message with skip and got-it
 * labels, and a general one whose button row appears only when at least one of its optional
 * callbacks is given. Each function builds a dirty bitmask from changed and defaultValue, passes a
 * test on it to composer.n, and either lays out its content or calls composer.I(). Each function
 * ends by registering a lambda on composer.j() that calls the same function again with its
 * captured arguments. Every V call in both functions is matched by one N call, and every F() by
 * one t().
 */
package ui.tutorial

import androidx.compose.foundation.b_2
import androidx.compose.foundation.layout.e0_2
import androidx.compose.foundation.layout.q_2
import androidx.compose.foundation.layout.z_2
import androidx.compose.runtime.m5_2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.w_2
import androidx.compose.ui.c_2
import androidx.compose.ui.d_2
import b5.j_2
import c5.x_2
import editor.ui.ColorStrings
import compose.extension.ClickableKt
import o2.y3_2
import o3.h0
import q4.e3_2
import t1.c2_2
import t1.f2_2
import t1.g2_2
import t1.i2_2
import t1.j1_2
import t1.p
import app.theme.PaletteColors
import u4.a0_2

/**
 * Shows a non-empty text in a padded, rounded tooltip with skip and got-it labels that call
 * onSkipClick and onGotItClick. Bit 4 of defaultValue marks modifier as omitted.
 */
fun frameTimelineTutorialTooltip(
  text: String?,
  onSkipClick: () -> Unit,
  modifier: d_2?,
  onGotItClick: () -> Unit,
  composer: m_2,
  changed: Int,
  defaultValue: Int,
) {
  var composer: m_2 = composer
  var modifier: d_2? = modifier
  var dirty: Int = changed
  composer = composer.g(-1401078868)
  // Mark which arguments changed since the last composition
  if ((changed and 6) == 0) {
    // Each parameter owns a slot in dirty: text 2/4, onSkipClick 16/32, modifier 128/256,
    // onGotItClick 1024/2048. The higher value is used when composer.U or composer.C returns true,
    // the lower when it returns false. A slot is computed only when the caller left it zero in
    // changed.
    dirty = (if (composer.U(text)) 4 else 2) or changed
  }
  if ((changed and 48) == 0) {
    dirty = dirty or if (composer.C(onSkipClick)) 32 else 16
  }
  // With the modifier omitted, its slot gets 384 (128 plus 256) without calling composer.U,
  // because the caller's value is replaced below.
  if ((defaultValue and 4) != 0) {
    dirty = dirty or 384
  } else if ((changed and 384) == 0) {
    dirty = dirty or if (composer.U(modifier)) 256 else 128
  }
  if ((changed and 3072) == 0) {
    dirty = dirty or if (composer.C(onGotItClick)) 2048 else 1024
  }
  // The first argument is false only when dirty masked with 1171 equals 1170, meaning every slot
  // holds its low value (2+16+128+1024) and bit 0 is clear. Example: text and both lambdas report
  // false and the modifier is omitted, giving 2|16|384|1024 = 1426; 1426 and 1171 = 1170, so false
  // is passed with dirty and 1 = 0.
  if (composer.n((dirty and 1171) != 1170, dirty and 1)) {
    // The default is applied after the dirty bits are settled, so the recompose lambda at the end
    // captures the replaced value.
    if ((defaultValue and 4) != 0) modifier = d_2.a_5
    // w_2.Y runs only when w_2.P() is true, and the matching w_2.X at the end of this branch
    // checks w_2.P() again.
    if (w_2.P()) {
      w_2.Y(
        -1401078868,
        dirty,
        -1,
        "com.example.caldanor.editor.ui.tutorial.FrameTimelineTutorialTooltipContent (TutorialTooltipContent.kt:110)",
      )
    }
    // A null or empty text produces no layout. The else arm still makes its own V/N pair with a
    // different key, so both arms call V and N once.
    if (text != null && text.length > 0) {
      composer.V(-1048105412)
      // Chain from the inside out: the caller's modifier, 24f through z_2.p, q_2.b with j1_2.Max,
      // then a background from PaletteColors.tooltipBackground() with a 6f-based shape, then 12f
      // through z_2.n.
      val intrinsicHeight = q_2.b(z_2.p(modifier, c5.h_2.k(24f), 0f, 2, null), j1_2.Max)
      val backgroundColor = PaletteColors.tooltipBackground()
      val padded = z_2.n(b_2.c(intrinsicHeight, backgroundColor, a2.g_2.c(c5.h_2.k(6f))), c5.h_2.k(12f))
      val arrangement = t1.h_2.a
      val top = arrangement.k()
      val alignment = h3.e_2.a
      // Column holding the message and the button row
      val measurePolicy = p.a(top, alignment.k(), composer, 0)
      // From here to materialize the steps run in a fixed order. The constructor goes to
      // composer.O only when composer.e() is true; otherwise composer.q() is called. The updater
      // then receives measurePolicy, localMap, the hash and materialize through factory setters c,
      // e, b and d.
      val currentCompositeKeyHash = androidx.compose.runtime.h_2.b(composer, 0).hashCode()
      val localMap = composer.p()
      val materialize = c_2.e(composer, padded)
      val factory = g4.g_2.n
      val constructor = factory.a()
      if (composer.i() == null) androidx.compose.runtime.h_2.d()
      composer.F()
      if (composer.e()) composer.O(constructor) else composer.q()
      val updater = m5_2.b(composer)
      m5_2.e(updater, measurePolicy, factory.c())
      m5_2.e(updater, localMap, factory.e())
      val setCompositeKeyHash = factory.b()
      // J runs only when updater.e() is true or the stored A() differs from the current hash, so
      // an unchanged hash causes no write.
      if (updater.e() || updater.A() != currentCompositeKeyHash) {
        updater.r(currentCompositeKeyHash)
        updater.J(currentCompositeKeyHash, setCompositeKeyHash)
      }
      m5_2.e(updater, materialize, factory.d())
      // The message uses size 13, weight h() and color i(), all packed into one e3_2 style. The
      // changed argument dirty and 14 forwards only the text slot's bits (2, 4 and 8).
      val fontSize = x_2.g(13)
      val fontWeights = a0_2.x
      val fontWeight = fontWeights.h()
      val colors = h0.b
      val color = colors.i()
      y3_2.b(
        text,
        null,
        0L,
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
        e3_2(color, fontSize, fontWeight, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777208, null),
        composer,
        dirty and 14,
        0,
        65534,
      )
      val modifierCompanion = d_2.a_5
      // The button row starts from a fresh d_2.a_5 rather than the caller's modifier, so only the
      // outer tooltip takes the caller's settings. 16f goes to z_2.r, and e0_2.h is applied on
      // top.
      val buttonRow = e0_2.h(z_2.r(modifierCompanion, 0f, c5.h_2.k(16f), 0f, 0f, 13, null), 0f, 1, null)
      // Row holding the skip and got-it buttons
      val measurePolicy2 = c2_2.b(arrangement.h(), alignment.l(), composer, 6)
      val currentCompositeKeyHash2 = androidx.compose.runtime.h_2.b(composer, 0).hashCode()
      val localMap2 = composer.p()
      val materialize2 = c_2.e(composer, buttonRow)
      val constructor2 = factory.a()
      if (composer.i() == null) androidx.compose.runtime.h_2.d()
      composer.F()
      if (composer.e()) composer.O(constructor2) else composer.q()
      val updater2 = m5_2.b(composer)
      m5_2.e(updater2, measurePolicy2, factory.c())
      m5_2.e(updater2, localMap2, factory.e())
      val setCompositeKeyHash2 = factory.b()
      if (updater2.e() || updater2.A() != currentCompositeKeyHash2) {
        updater2.r(currentCompositeKeyHash2)
        updater2.J(currentCompositeKeyHash2, setCompositeKeyHash2)
      }
      m5_2.e(updater2, materialize2, factory.d())
      // Both labels are tap targets built with e_2.h on a fresh d_2.a_5, then padded by z_2.n: 6f
      // for skip and 5f for got-it.
      val skipModifier = z_2.n(
        androidx.compose.foundation.e_2.h(modifierCompanion, false, null, null, null, onSkipClick, 15, null),
        c5.h_2.k(6f),
      )
      // The skip label passes alignment f() as a separate argument wrapped in j_2.h. The got-it
      // label instead puts f() inside its e3_2 style.
      val skipText = l4.h_2.a(ColorStrings.tutorialSkip, composer, 0)
      val skipFontSize = x_2.g(13)
      val skipFontWeight = fontWeights.h()
      val skipColor = colors.i()
      val skipStyle = e3_2(skipColor, skipFontSize, skipFontWeight, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777208, null)
      val textAligns = j_2.b
      y3_2.b(
        skipText,
        skipModifier,
        0L,
        0L,
        null,
        null,
        null,
        0L,
        null,
        j_2.h(textAligns.f()),
        0L,
        0,
        false,
        0,
        0,
        null,
        skipStyle,
        composer,
        0,
        0,
        65020,
      )
      val gotItModifier = z_2.n(
        androidx.compose.foundation.e_2.h(modifierCompanion, false, null, null, null, onGotItClick, 15, null),
        c5.h_2.k(5f),
      )
      val gotItText = l4.h_2.a(ColorStrings.tutorialGotIt, composer, 0)
      // Got-it is larger than skip (15 against 13) and uses weight k() instead of h().
      val gotItFontSize = x_2.g(15)
      val gotItFontWeight = fontWeights.k()
      val gotItColor = colors.i()
      val gotItTextAlign = textAligns.f()
      y3_2.b(
        gotItText,
        gotItModifier,
        0L,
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
        e3_2(gotItColor, gotItFontSize, gotItFontWeight, null, null, null, null, 0L, null, null, null, 0L, null, null, null, gotItTextAlign, 0, 0L, null, null, null, 0, 0, null, 16744440, null),
        composer,
        0,
        0,
        65532,
      )
      // Two t() calls, one for each F() above (row first, then column), followed by N for the V
      // opened before the column.
      composer.t()
      composer.t()
      composer.N()
    } else {
      composer.V(-1046173802)
      composer.N()
    }
    if (w_2.P()) {
      w_2.X()
    }
  } else {
    composer.I()
  }
  // Re-run this function when its scope is recomposed
  val scope = composer.j() ?: return
  // The lambda calls this function again with the captured text, callbacks and resolved modifier.
  // It forces bit 0 of changed on with changed or 1 before applying e3_2.a, and passes
  // defaultValue unchanged.
  scope.a { nextComposer: m_2, _: Int ->
    frameTimelineTutorialTooltip(text, onSkipClick, modifier, onGotItClick, nextComposer, androidx.compose.runtime.e3_2.a(changed or 1), defaultValue)
  }
}

/**
 * Shows text in a tooltip whose action row exists only when onSkipClick or onGotItClick is
 * non-null, and each label appears only for its own non-null callback. Bits 2, 4 and 8 of
 * defaultValue mark modifier, onSkipClick and onGotItClick as omitted.
 */
fun tooltipWithOptionalButtons(
  text: String,
  modifier: d_2?,
  onSkipClick: (() -> Unit)?,
  onGotItClick: (() -> Unit)?,
  composer: m_2,
  changed: Int,
  defaultValue: Int,
) {
  var composer: m_2 = composer
  var modifier: d_2? = modifier
  var onSkipClick: (() -> Unit)? = onSkipClick
  var onGotItClick: (() -> Unit)? = onGotItClick
  var dirty: Int = changed
  composer = composer.g(756675877)
  // Mark which arguments changed since the last composition
  if ((changed and 6) == 0) {
    dirty = (if (composer.U(text)) 4 else 2) or changed
  }
  // Slots here are text 2/4, modifier 16/32, onSkipClick 128/256 and onGotItClick 1024/2048. An
  // omitted parameter gets both of its bits (48, 384 or 3072) and is not passed to composer.U or
  // C.
  if ((defaultValue and 2) != 0) {
    dirty = dirty or 48
  } else if ((changed and 48) == 0) {
    dirty = dirty or if (composer.U(modifier)) 32 else 16
  }
  if ((defaultValue and 4) != 0) {
    dirty = dirty or 384
  } else if ((changed and 384) == 0) {
    dirty = dirty or if (composer.C(onSkipClick)) 256 else 128
  }
  if ((defaultValue and 8) != 0) {
    dirty = dirty or 3072
  } else if ((changed and 3072) == 0) {
    dirty = dirty or if (composer.C(onGotItClick)) 2048 else 1024
  }
  // This is the same test as in frameTimelineTutorialTooltip, because 1171 covers the low bits of
  // these same slot positions.
  if (composer.n((dirty and 1171) != 1170, dirty and 1)) {
    if ((defaultValue and 2) != 0) modifier = d_2.a_5
    // An omitted callback becomes null, which removes its label. If both are null, the whole row
    // is replaced by the 8f element further down.
    if ((defaultValue and 4) != 0) onSkipClick = null
    if ((defaultValue and 8) != 0) onGotItClick = null
    if (w_2.P()) {
      w_2.Y(
        756675877,
        dirty,
        -1,
        "com.example.caldanor.editor.ui.tutorial.Tooltip (TutorialTooltipContent.kt:47)",
      )
    }
    // Chain: the caller's modifier, 16f through z_2.p, e0_2.v with 290f as its third size
    // argument, then b_2.c with the tooltip color and a 6f-based shape. Unlike the frame-timeline
    // variant there is no outer z_2.n here; the message text carries its own padding.
    val background = b_2.c(
      e0_2.v(z_2.p(modifier, c5.h_2.k(16f), 0f, 2, null), 0f, 0f, c5.h_2.k(290f), 0f, 11, null),
      PaletteColors.tooltipBackground(),
      a2.g_2.c(c5.h_2.k(6f)),
    )
    val arrangement = t1.h_2.a
    val top = arrangement.k()
    val alignment = h3.e_2.a
    // Column holding the message and the optional button row
    val measurePolicy = p.a(top, alignment.k(), composer, 0)
    val currentCompositeKeyHash = androidx.compose.runtime.h_2.b(composer, 0).hashCode()
    val localMap = composer.p()
    val materialize = c_2.e(composer, background)
    val factory = g4.g_2.n
    val constructor = factory.a()
    if (composer.i() == null) androidx.compose.runtime.h_2.d()
    composer.F()
    if (composer.e()) composer.O(constructor) else composer.q()
    val updater = m5_2.b(composer)
    m5_2.e(updater, measurePolicy, factory.c())
    m5_2.e(updater, localMap, factory.e())
    val setCompositeKeyHash = factory.b()
    if (updater.e() || updater.A() != currentCompositeKeyHash) {
      updater.r(currentCompositeKeyHash)
      updater.J(currentCompositeKeyHash, setCompositeKeyHash)
    }
    m5_2.e(updater, materialize, factory.d())
    val fontSize = x_2.g(13)
    val fontWeights = a0_2.x
    val fontWeight = fontWeights.h()
    val lineHeight = x_2.g(18)
    val colors = h0.b
    val color = colors.i()
    val modifierCompanion = d_2.a_5
    val textTop = c5.h_2.k(12f)
    // Color, size, weight and line height 18 are passed as separate arguments rather than an e3_2
    // style. Padding comes from z_2.q with 12f, 12f, 12f and 4f.
    y3_2.b(
      text,
      z_2.q(modifierCompanion, c5.h_2.k(12f), textTop, c5.h_2.k(12f), c5.h_2.k(4f)),
      color,
      fontSize,
      null,
      fontWeight,
      null,
      0L,
      null,
      null,
      lineHeight,
      0,
      false,
      0,
      0,
      null,
      null,
      composer,
      (dirty and 14) or 200064,
      6,
      130000,
    )
    if (onSkipClick != null || onGotItClick != null) {
      composer.V(-1915353966)
      val rowModifier = e0_2.h(modifierCompanion, 0f, 1, null)
      // Row holding the skip and got-it buttons
      val measurePolicy2 = c2_2.b(arrangement.h(), alignment.i(), composer, 54)
      val currentCompositeKeyHash2 = androidx.compose.runtime.h_2.b(composer, 0).hashCode()
      val localMap2 = composer.p()
      val materialize2 = c_2.e(composer, rowModifier)
      val constructor2 = factory.a()
      if (composer.i() == null) androidx.compose.runtime.h_2.d()
      composer.F()
      if (composer.e()) composer.O(constructor2) else composer.q()
      val updater2 = m5_2.b(composer)
      m5_2.e(updater2, measurePolicy2, factory.c())
      m5_2.e(updater2, localMap2, factory.e())
      val setCompositeKeyHash2 = factory.b()
      if (updater2.e() || updater2.A() != currentCompositeKeyHash2) {
        updater2.r(currentCompositeKeyHash2)
        updater2.J(currentCompositeKeyHash2, setCompositeKeyHash2)
      }
      m5_2.e(updater2, materialize2, factory.d())
      // rowScope is needed only for the f2_2.b call below, which gives weight 1.0f.
      val rowScope = g2_2.a
      if (onSkipClick != null) {
        composer.V(1265867612)
        // dirty shl 9 and 458752 moves onSkipClick's slot bits (128/256) to 65536/131072 in
        // plainClickable's changed argument. The got-it call uses shl 6, because its slot
        // (1024/2048) sits three bits higher, so it lands in the same place.
        val skipModifier = z_2.n(
          ClickableKt.plainClickable(
            modifierCompanion,
            null,
            false,
            null,
            null,
            onSkipClick,
            composer,
            (dirty shl 9 and 458752) or 6,
            15,
          ),
          c5.h_2.k(12f),
        )
        val skipText = l4.h_2.a(ColorStrings.tutorialSkip, composer, 0)
        val skipFontSize = x_2.g(13)
        val skipLineHeight = x_2.g(24)
        val skipFontWeight = fontWeights.h()
        y3_2.b(
          skipText,
          skipModifier,
          colors.i(),
          skipFontSize,
          null,
          skipFontWeight,
          null,
          0L,
          null,
          null,
          skipLineHeight,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          200064,
          6,
          130000,
        )
        composer.N()
      } else {
        composer.V(1266349631)
        composer.N()
      }
      // Weighted spacer pushes the got-it button to the end of the row
      i2_2.a(f2_2.b(rowScope, modifierCompanion, 1.0f, false, 2, null), composer, 0)
      if (onGotItClick != null) {
        composer.V(1266483737)
        val gotItModifier = z_2.n(
          ClickableKt.plainClickable(
            modifierCompanion,
            null,
            false,
            null,
            null,
            onGotItClick,
            composer,
            (dirty shl 6 and 458752) or 6,
            15,
          ),
          c5.h_2.k(12f),
        )
        val gotItText = l4.h_2.a(ColorStrings.tutorialGotIt, composer, 0)
        val gotItFontSize = x_2.g(15)
        val gotItLineHeight = x_2.g(24)
        val gotItFontWeight = fontWeights.k()
        y3_2.b(
          gotItText,
          gotItModifier,
          colors.i(),
          gotItFontSize,
          null,
          gotItFontWeight,
          null,
          0L,
          null,
          null,
          gotItLineHeight,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          200064,
          6,
          130000,
        )
        composer.N()
      } else {
        composer.V(1266968639)
        composer.N()
      }
      composer.t()
      composer.N()
    } else {
      composer.V(-1915465721)
      // With neither callback present, an i2_2.a element sized through e0_2.i with 8f is emitted
      // in place of the row.
      i2_2.a(e0_2.i(modifierCompanion, c5.h_2.k(8f)), composer, 6)
      composer.N()
    }
    // This t() pairs with the column's F(); the row's t() comes earlier, inside the row branch.
    composer.t()
    if (w_2.P()) {
      w_2.X()
    }
  } else {
    composer.I()
  }
  // Re-run this function when its scope is recomposed
  val scope = composer.j() ?: return
  // The captured onSkipClick and onGotItClick are the variables after any nulling, and passing
  // defaultValue again means the same defaults are reapplied on each rerun.
  scope.a { nextComposer: m_2, _: Int ->
    tooltipWithOptionalButtons(text, modifier, onSkipClick, onGotItClick, nextComposer, androidx.compose.runtime.e3_2.a(changed or 1), defaultValue)
  }
}
