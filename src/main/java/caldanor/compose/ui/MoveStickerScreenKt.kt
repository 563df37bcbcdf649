package caldanor.compose.ui

import android.content.Context

import androidx.compose.foundation.b_2
import androidx.compose.foundation.e_2
import androidx.compose.foundation.layout.e0_2
import androidx.compose.foundation.layout.z_2
import androidx.compose.runtime.e2_2
import androidx.compose.runtime.m5_2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.u4_2
import androidx.compose.runtime.w_2
import androidx.compose.ui.d_2
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt

import app.ui.component.ErrorStateHolder
import app.ui.component.LcsBottomButton
import app.ui.component.StickerLimitErrorDialogHost

import b5.v_2

import app.drawing.BorderSide
import border.sideBorder

import c5.h_2
import c5.x_2

import com.linecorp.caldanor.model.LanviLio

import o2.b3_2
import o2.i2_2
import o2.y3_2

import o3.h0

import r1.j_2
import r1.k_2

import stickerres.R

import theme.AppTypography
import app.theme.PaletteColors

import u4.a0_2

import v1.m0_2

import widget.StickerCountText

/**
 * Full-width item that creates a new sticker group when tapped.
 */
@Suppress("UNCHECKED_CAST")
private fun CreateNewLanviLioItem(
  onClick: Function0<Unit>,
  composer: m_2,
  changed: Int,
) {
  var dirty = changed
  val composer = composer.g(546604786)
  if ((changed and 6) == 0) {
    dirty = (if (composer.C(onClick)) 4 else 2) or changed
  }
  // With one parameter, the body is skipped only when (dirty and 3) is exactly 2: bit 1 set and
  // bit 0 clear.
  if (composer.n((dirty and 3) != 2, dirty and 1)) {
    if (w_2.P()) {
      w_2.Y(
        546604786,
        dirty,
        -1,
        "com.linecorp.caldanor.compose.ui.CreateNewLanviLioItem (MoveStickerScreen.kt:147)",
      )
    }
    val fullWidth = e0_2.h(d_2.a_5, 0.0f, 1, null)
    // Created only when the slot read equals m_2.a.a(). Otherwise the object read back is used, so
    // it is not rebuilt on each pass.
    var interactionSource = composer.A()
    if (interactionSource == m_2.a.a()) {
      interactionSource = j_2.a()
      composer.r(interactionSource)
    }
    b3_2.a(
      e_2.f(
        fullWidth,
        interactionSource as k_2,
        androidx.compose.material.d_2.f(false, 0.0f, 0L, 7, null),
        false,
        null,
        null,
        onClick,
        28,
        null,
      ),
      null,
      h0.b.i(),
      0L,
      null,
      h_2.k(1),
      MoveStickerScreenSingletons.createNewLanviLioContent,
      composer,
      1769856,
      26,
    )
    if (w_2.P()) {
      w_2.X()
    }
  } else {
    composer.I()
  }
  // The restart passes the original changed, not dirty, so the onClick check runs again on that
  // pass.
  val scope = composer.j()
  if (scope != null) {
    scope.a { scopeComposer: m_2, _: Int ->
      restartCreateNewLanviLioItem(onClick, changed, scopeComposer)
    }
  }
}

private fun restartCreateNewLanviLioItem(
  onClick: Function0<Unit>,
  changed: Int,
  composer: m_2,
) {
  // Bit 0 is set here. Once it reaches dirty, (dirty and 3) != 2 holds whatever the onClick slot
  // says.
  CreateNewLanviLioItem(onClick, composer, androidx.compose.runtime.e3_2.a(changed or 1))
}

/**
 * Screen for choosing the sticker group that stickers are moved to. It offers an item for creating
 * a new group and a move button that is enabled once a group is selected.
 */
@Suppress("UNCHECKED_CAST")
public fun MoveStickerScreen(
  stickerGroups: m10.c_2<LanviLio>,
  onCreateNewLanviLioClick: Function0<Unit>,
  onMoveClick: Function1<LanviLio, Unit>,
  stickerLimitErrorDialogHostState: ErrorStateHolder,
  composer: m_2,
  changed: Int,
) {
  // Slots in dirty: stickerGroups in 0x6, onCreateNewLanviLioClick in 0x30, onMoveClick in
  // 0x180 and the dialog holder in 0xc00. A slot is filled only when the caller left it zero, and
  // the higher value of each pair is set when the check returns true.
  var dirty = changed
  val composer = composer.g(-1127373531)
  if ((changed and 6) == 0) {
    dirty = (if (composer.C(stickerGroups)) 4 else 2) or changed
  }
  if ((changed and 0x30) == 0) {
    dirty = dirty or (if (composer.C(onCreateNewLanviLioClick)) 32 else 16)
  }
  if ((changed and 0x180) == 0) {
    dirty = dirty or (if (composer.C(onMoveClick)) 256 else 128)
  }
  if ((changed and 0xc00) == 0) {
    dirty = dirty or (if (composer.U(stickerLimitErrorDialogHostState)) 2048 else 1024)
  }
  // 0x493 picks bit 0 and the low bit of each slot. Only 2 + 16 + 128 + 1024 = 1170 skips the
  // body. Bit 0, or any slot holding its higher value, makes it run.
  if (composer.n((dirty and 0x493) != 1170, dirty and 1)) {
    if (w_2.P()) {
      w_2.Y(
        -1127373531,
        dirty,
        -1,
        "com.linecorp.caldanor.compose.ui.MoveStickerScreen (MoveStickerScreen.kt:75)",
      )
    }
    // Selection starts as null, so the move button starts disabled. The state is built only on the
    // m_2.a.a() read, so the button and the list share one instance across passes.
    var remembered = composer.A()
    if (remembered == m_2.a.a()) {
      remembered = u4_2.j(null, null, 2, null)
      composer.r(remembered)
    }
    val selectedState = remembered as e2_2<LanviLio?>
    o2.j2_2.b(
      i2_2.a.a(composer, i2_2.b),
      e0_2.f(d_2.a_5, 0.0f, 1, null),
      null,
      MoveStickerScreenSingletons.topBar,
      c3.h_2.e(
        -1138389588,
        true,
        { buttonComposer: m_2, buttonChanged: Int ->
          moveButtonContent(onMoveClick, selectedState, buttonComposer, buttonChanged)
        },
        composer,
        54,
      ) as Function2<m_2, Int, Unit>,
      null,
      null,
      0,
      false,
      null,
      false,
      null,
      0.0f,
      0L,
      0L,
      0L,
      PaletteColors.backgroundColor(),
      0L,
      c3.h_2.e(
        -1426329692,
        true,
        { paddingValues: t1.u1_2, contentComposer: m_2, contentChanged: Int ->
          lazyListContent(
            onCreateNewLanviLioClick,
            stickerGroups,
            selectedState,
            paddingValues,
            contentComposer,
            contentChanged,
          )
        },
        composer,
        54,
      ) as Function3<t1.u1_2, m_2, Int, Unit>,
      composer,
      27696,
      100663296,
      196580,
    )
    // shr 9 and 0xe moves the holder's slot (bits 10-11) to the first-parameter position: 2048
    // becomes 4 and 1024 becomes 2.
    StickerLimitErrorDialogHost(stickerLimitErrorDialogHostState, composer, dirty shr 9 and 0xe)
    if (w_2.P()) {
      w_2.X()
    }
  } else {
    composer.I()
  }
  // The restart uses the original changed for the same reason as in CreateNewLanviLioItem.
  val scope = composer.j()
  if (scope != null) {
    scope.a { scopeComposer: m_2, _: Int ->
      restartMoveStickerScreen(
        stickerGroups,
        onCreateNewLanviLioClick,
        onMoveClick,
        stickerLimitErrorDialogHostState,
        changed,
        scopeComposer,
      )
    }
  }
}

private fun readSelectedGroup(selectedState: e2_2<LanviLio?>): LanviLio? {
  return selectedState.value
}

private fun writeSelectedGroup(selectedState: e2_2<LanviLio?>, group: LanviLio?) {
  selectedState.value = group
}

/**
 * Bottom bar with the move button; the button is enabled only while a group is selected.
 */
@Suppress("UNCHECKED_CAST")
private fun moveButtonContent(
  onMoveClick: Function1<LanviLio, Unit>,
  selectedState: e2_2<LanviLio?>,
  composer: m_2,
  changed: Int,
) {
  if (composer.n((changed and 3) != 2, changed and 1)) {
    if (w_2.P()) {
      w_2.Y(
        -1138389588,
        changed,
        -1,
        "com.linecorp.caldanor.compose.ui.MoveStickerScreen.<anonymous> (MoveStickerScreen.kt:102)",
      )
    }
    val text = l4.h_2.a(R.string.move_button, composer, 0)
    // onClick is rebuilt only when onMoveClick's check is true or on the m_2.a.a() read.
    // selectedState is not checked because the lambda reads it when tapped.
    val invalid = composer.U(onMoveClick)
    var onClick = composer.A()
    if (invalid || onClick == m_2.a.a()) {
      onClick = { moveSelectedGroup(onMoveClick, selectedState) }
      composer.r(onClick)
    }
    // Enabled only while a group is selected. The read here happens during composition, not at tap
    // time.
    LcsBottomButton(
      text,
      onClick as Function0<Unit>,
      e0_2.h(d_2.a_5, 0.0f, 1, null),
      readSelectedGroup(selectedState) != null,
      composer,
      384,
      0,
    )
    if (w_2.P()) {
      w_2.X()
    }
  } else {
    composer.I()
  }
}

/**
 * Does nothing when no group is selected, which matches the disabled button. The group is read at
 * tap time, so the latest selection is the one passed on.
 */
private fun moveSelectedGroup(
  onMoveClick: Function1<LanviLio, Unit>,
  selectedState: e2_2<LanviLio?>,
) {
  val group = readSelectedGroup(selectedState)
  if (group != null) {
    onMoveClick.invoke(group)
  }
}

/**
 * Scaffold content: the list of sticker groups, padded by the scaffold's insets.
 */
@Suppress("UNCHECKED_CAST")
private fun lazyListContent(
  onCreateNewLanviLioClick: Function0<Unit>,
  stickerGroups: m10.c_2<LanviLio>,
  selectedState: e2_2<LanviLio?>,
  paddings: t1.u1_2,
  composer: m_2,
  changed: Int,
) {
  // Only paddings is tracked in dirty (mask 6). The other inputs are captured by the lambda and
  // checked below.
  var dirty = changed
  if ((dirty and 6) == 0) {
    dirty = dirty or (if (composer.U(paddings)) 4 else 2)
  }
  // 0x13 covers bits 0, 1 and 4. The body is skipped only when they equal 18: bits 1 and 4 set,
  // bit 0 clear.
  if (composer.n((dirty and 0x13) != 18, dirty and 1)) {
    if (w_2.P()) {
      w_2.Y(
        -1426329692,
        dirty,
        -1,
        "com.linecorp.caldanor.compose.ui.MoveStickerScreen.<anonymous> (MoveStickerScreen.kt:113)",
      )
    }
    val paddedModifier = z_2.l(d_2.a_5, paddings)
    // Kotlin's or evaluates both checks every pass, unlike ||. selectedState is left out because
    // the same remembered instance arrives each time.
    val invalid = composer.U(onCreateNewLanviLioClick) or composer.C(stickerGroups)
    var listContent = composer.A()
    if (invalid || listContent == m_2.a.a()) {
      listContent = { listScope: m0_2 ->
        lanviLioListContent(stickerGroups, onCreateNewLanviLioClick, selectedState, listScope)
      }
      composer.r(listContent)
    }
    v1.f_2.f(
      paddedModifier,
      null,
      null,
      false,
      null,
      null,
      null,
      false,
      null,
      listContent as Function1<m0_2, Unit>,
      composer,
      0,
      510,
    )
    if (w_2.P()) {
      w_2.X()
    }
  } else {
    composer.I()
  }
}

/**
 * List items: the create-new-group item, the item after it, then one row per sticker group.
 */
@Suppress("UNCHECKED_CAST")
private fun lanviLioListContent(
  stickerGroups: m10.c_2<LanviLio>,
  onCreateNewLanviLioClick: Function0<Unit>,
  selectedState: e2_2<LanviLio?>,
  listScope: m0_2,
) {
  // The order is fixed: the create item, the divider item, then one row per group. The row count
  // and the row lookup use the same stickerGroups list.
  m0_2.i(
    listScope,
    null,
    null,
    c3.h_2.c(
      683139129,
      true,
      { itemScope: v1.g_2, itemComposer: m_2, itemChanged: Int ->
        createNewItemContent(onCreateNewLanviLioClick, itemScope, itemComposer, itemChanged)
      },
    ) as Function3<v1.g_2, m_2, Int, Unit>,
    3,
    null,
  )
  m0_2.i(listScope, null, null, MoveStickerScreenSingletons.dividerItem, 3, null)
  // NoKeyFunction ignores the group, so every row gets the same null content type.
  val contentType = NoKeyFunction
  listScope.f(
    stickerGroups.size,
    null,
    IndexedItemMapper(contentType, stickerGroups),
    c3.h_2.c(802480018, true, LazyGroupItemContent(stickerGroups, selectedState))
      as Function4<v1.g_2, Int, m_2, Int, Unit>,
  )
}

private fun createNewItemContent(
  onCreateNewLanviLioClick: Function0<Unit>,
  itemScope: v1.g_2,
  composer: m_2,
  changed: Int,
) {
  if (composer.n((changed and 0x11) != 16, changed and 1)) {
    if (w_2.P()) {
      w_2.Y(
        683139129,
        changed,
        -1,
        "com.linecorp.caldanor.compose.ui.MoveStickerScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MoveStickerScreen.kt:115)",
      )
    }
    // Passing 0 leaves the onClick slot empty, so CreateNewLanviLioItem runs its own check on
    // onClick.
    CreateNewLanviLioItem(onCreateNewLanviLioClick, composer, 0)
    if (w_2.P()) {
      w_2.X()
    }
  } else {
    composer.I()
  }
}

private fun restartMoveStickerScreen(
  stickerGroups: m10.c_2<LanviLio>,
  onCreateNewLanviLioClick: Function0<Unit>,
  onMoveClick: Function1<LanviLio, Unit>,
  stickerLimitErrorDialogHostState: ErrorStateHolder,
  changed: Int,
  composer: m_2,
) {
  MoveStickerScreen(
    stickerGroups,
    onCreateNewLanviLioClick,
    onMoveClick,
    stickerLimitErrorDialogHostState,
    composer,
    androidx.compose.runtime.e3_2.a(changed or 1),
  )
}

/**
 * Draws one selectable sticker-group row: a selection indicator, the group icon, its display name
 * and its sticker count. Tapping the row passes [group] to [onMoveClick].
 */
@Suppress("UNCHECKED_CAST")
private fun drawSelectableLanviLioItem(
  group: LanviLio,
  onMoveClick: Function1<LanviLio, Unit>,
  selected: Boolean,
  composer: m_2,
  changed: Int,
) {
  var dirty = changed
  val composer = composer.g(-2017439405)
  if ((changed and 6) == 0) {
    dirty = (if (composer.C(group)) 4 else 2) or changed
  }
  if ((changed and 0x30) == 0) {
    dirty = dirty or (if (composer.C(onMoveClick)) 32 else 16)
  }
  if ((changed and 0x180) == 0) {
    dirty = dirty or (if (composer.a(selected)) 256 else 128)
  }
  // Slots are group in 0x6, onMoveClick in 0x30 and selected in 0x180. The body is skipped only at
  // 2 + 16 + 128 = 146 with bit 0 clear.
  if (composer.n((dirty and 0x93) != 146, dirty and 1)) {
    if (w_2.P()) {
      w_2.Y(
        -2017439405,
        dirty,
        -1,
        "com.linecorp.caldanor.compose.ui.SelectableLanviLioItem (MoveStickerScreen.kt:198)",
      )
    }
    val context: Context = composer.l(AndroidCompositionLocals_androidKt.g())
    val modifierCompanion = d_2.a_5
    val fullWidth = e0_2.h(modifierCompanion, 0.0f, 1, null)
    val colorCompanion = h0.b
    val withBackground = b_2.d(fullWidth, colorCompanion.i(), null, 2, null)
    var interactionSource = composer.A()
    val composerCompanion = m_2.a
    if (interactionSource == composerCompanion.a()) {
      interactionSource = j_2.a()
      composer.r(interactionSource)
    }
    val interaction = interactionSource as k_2
    val ripple = androidx.compose.material.d_2.f(false, 0.0f, 0L, 7, null)
    // LazyGroupItemContent passes 48. That slot is non-zero, so onMoveClick is not checked above,
    // and 48 != 32. The click lambda is then rebuilt only by C(group) or the m_2.a.a() read.
    val invalid = ((dirty and 0x70) == 32) or composer.C(group)
    var onClick = composer.A()
    if (invalid || onClick == composerCompanion.a()) {
      // In the destination list, onMoveClick is a MoveStickerSelectHandler, so tapping a row
      // changes the selection. Moving happens only through the bottom button.
      onClick = { selectGroup(onMoveClick, group) }
      composer.r(onClick)
    }
    // The whole row is the tap target. It has a bottom side border and is padded by
    // sticker_group_item_padding.
    val rowModifier =
      z_2.n(
        e_2.f(withBackground, interaction, ripple, false, null, null, onClick as Function0<Unit>, 28, null)
          .sideBorder(h_2.k(1), BorderSide.Bottom),
        l4.e_2.a(R.dimen.sticker_group_item_padding, composer, 0),
      )
    val alignmentCompanion = h3.e_2.a
    val verticalAlignment = alignmentCompanion.i()
    val arrangement = t1.h_2.a
    val rowPolicy = t1.c2_2.b(arrangement.j(), verticalAlignment, composer, 48)
    val rowHash = androidx.compose.runtime.h_2.b(composer, 0).hashCode()
    val rowLocals = composer.p()
    val rowMaterialized = androidx.compose.ui.c_2.e(composer, rowModifier)
    val nodeCompanion = g4.g_2.n
    val rowFactory = nodeCompanion.a()
    if (composer.i() == null) {
      androidx.compose.runtime.h_2.d()
    }
    composer.F()
    if (composer.e()) {
      composer.O(rowFactory)
    } else {
      composer.q()
    }
    val rowUpdater = m5_2.b(composer)
    m5_2.e(rowUpdater, rowPolicy, nodeCompanion.c())
    m5_2.e(rowUpdater, rowLocals, nodeCompanion.e())
    val setRowHash = nodeCompanion.b()
    if (rowUpdater.e() || rowUpdater.A() != rowHash) {
      rowUpdater.r(rowHash)
      rowUpdater.J(rowHash, setRowHash)
    }
    m5_2.e(rowUpdater, rowMaterialized, nodeCompanion.d())
    val rowScope = t1.g2_2.a
    // The indicator uses selectedColor for the selected row and the background color otherwise.
    val selectedOrUnselectedColor =
      if (selected) PaletteColors.selectedColor() else PaletteColors.backgroundColor()
    androidx.compose.foundation.layout.h_2.b(
      b_2.c(
        e0_2.r(z_2.r(modifierCompanion, 0.0f, 0.0f, h_2.k(20), 0.0f, 11, null), h_2.k(22)),
        selectedOrUnselectedColor,
        a2.g_2.f(),
      ),
      composer,
      0,
    )
    coil.compose.f_2.a(
      group.mainIconUrl,
      null,
      e0_2.r(modifierCompanion, l4.e_2.a(R.dimen.sticker_group_icon_size, composer, 0)),
      if (composer.l(androidx.compose.ui.platform.g2_2.a())) ColorPainter(colorCompanion.e()) else null,
      l4.d_2.c(R.drawable.sticker_group_icon_error, composer, 0),
      null,
      null,
      null,
      null,
      null,
      null,
      0.0f,
      null,
      0,
      false,
      null,
      composer,
      48,
      0,
      65504,
    )
    val columnArrangement = arrangement.e()
    val columnModifier = z_2.r(modifierCompanion, h_2.k(14), 0.0f, 0.0f, 0.0f, 14, null)
    val columnPolicy = t1.p.a(columnArrangement, alignmentCompanion.k(), composer, 6)
    val columnHash = androidx.compose.runtime.h_2.b(composer, 0).hashCode()
    val columnLocals = composer.p()
    val columnMaterialized = androidx.compose.ui.c_2.e(composer, columnModifier)
    val columnFactory = nodeCompanion.a()
    if (composer.i() == null) {
      androidx.compose.runtime.h_2.d()
    }
    composer.F()
    if (composer.e()) {
      composer.O(columnFactory)
    } else {
      composer.q()
    }
    val columnUpdater = m5_2.b(composer)
    m5_2.e(columnUpdater, columnPolicy, nodeCompanion.c())
    m5_2.e(columnUpdater, columnLocals, nodeCompanion.e())
    val setColumnHash = nodeCompanion.b()
    if (columnUpdater.e() || columnUpdater.A() != columnHash) {
      columnUpdater.r(columnHash)
      columnUpdater.J(columnHash, setColumnHash)
    }
    m5_2.e(columnUpdater, columnMaterialized, nodeCompanion.d())
    val columnScope = t1.t_2.a
    // getDisplayName needs the Context read from the composition local above.
    val displayName = group.getDisplayName(context)
    val nameStyle =
      q4.e3_2.c(
        AppTypography.titleStyle(),
        0L,
        x_2.g(18),
        null,
        null,
        null,
        null,
        null,
        0L,
        null,
        null,
        null,
        0L,
        null,
        null,
        null,
        0,
        0,
        0L,
        null,
        null,
        null,
        0,
        0,
        null,
        16777213,
        null,
      )
    y3_2.b(
      displayName,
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
      v_2.a.b(),
      false,
      2,
      0,
      null,
      nameStyle,
      composer,
      0,
      3120,
      55294,
    )
    val stickerCount = group.stickerCount
    val countModifier = z_2.r(modifierCompanion, 0.0f, h_2.k(9), 0.0f, 0.0f, 13, null)
    val countFontSize = x_2.g(10)
    val countFontWeight = a0_2.x.b()
    val countColor = PaletteColors.secondaryTextColor()
    StickerCountText(
      stickerCount,
      countModifier,
      q4.e3_2(countColor, countFontSize, countFontWeight),
      composer,
      48,
      0,
    )
    composer.t()
    composer.t()
    if (w_2.P()) {
      w_2.X()
    }
  } else {
    composer.I()
  }
  val scope = composer.j()
  if (scope != null) {
    scope.a { scopeComposer: m_2, _: Int ->
      updateSelectableLanviLioItem(group, onMoveClick, selected, changed, scopeComposer)
    }
  }
}

private fun selectGroup(onMoveClick: Function1<LanviLio, Unit>, group: LanviLio) {
  onMoveClick.invoke(group)
}

private fun updateSelectableLanviLioItem(
  group: LanviLio,
  onMoveClick: Function1<LanviLio, Unit>,
  selected: Boolean,
  changed: Int,
  composer: m_2,
) {
  drawSelectableLanviLioItem(
    group,
    onMoveClick,
    selected,
    composer,
    androidx.compose.runtime.e3_2.a(changed or 1),
  )
}

/**
 * Returns the group currently held by [selectedState].
 */
public fun getSelectedGroup(selectedState: e2_2<LanviLio?>): LanviLio? {
  return readSelectedGroup(selectedState)
}

/**
 * Stores [group] as the selection in [selectedState].
 */
public fun setSelectedGroup(selectedState: e2_2<LanviLio?>, group: LanviLio?) {
  writeSelectedGroup(selectedState, group)
}

/**
 * Draws one selectable sticker-group row for the list items.
 */
public fun showSelectableLanviLioItem(
  group: LanviLio,
  onMoveClick: Function1<LanviLio, Unit>,
  selected: Boolean,
  composer: m_2,
  changed: Int,
) {
  // Forwards changed unchanged, so the caller's slot bits decide which parameter checks run.
  drawSelectableLanviLioItem(group, onMoveClick, selected, composer, changed)
}
