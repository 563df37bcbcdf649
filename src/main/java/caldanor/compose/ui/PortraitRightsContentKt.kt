package caldanor.compose.ui

import android.content.Context

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.interaction.InteractionSourceKt
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyDslKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ScaffoldKt
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.TextKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.runtime.SnapshotStateKt
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.compose.ui.res.PrimitiveResources_androidKt
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitKt

import com.linecorp.caldanor.model.PortraitRightConfirmationItemResource
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel

import components.AppBarButtons
import components.BottomButtons
import components.LcsAppBars
import components.LoadingDialogs
import components.ResourceTexts

import effects.FlowEffects

import feedback.ApiErrorHandlers
import feedback.Toasts

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

import logging.ErrorLogger
import logging.ErrorLogging
import logging.ErrorType

import resources.R

import theme.AppColors

/**
 * Header item of the lazy list: one 11-size text padded by the horizontal_padding dimension and
 * 16dp.
 */
private fun PortraitRightsIntro(columnScope: ColumnScope, itemScope: LazyItemScope, composer: Composer, changed: Int) {
    // Only bits 0 and 4 are tested. The else branch runs only when they read exactly 16.
    if (composer.n((changed and 0x11) != 16, changed and 1)) {
        if (ComposerKt.P()) {
            ComposerKt.Y(2051277117, changed, -1,
                "com.example.caldanor.compose.ui.PortraitRightsContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PortraitRightsContent.kt:159)")
        }
        val headerTextRes = R.string.portrait_rights_header
        val headerModifier = ColumnScope.c(columnScope, SizeKt.h(Modifier.a_5, 0f, 1, null), 1f, false, 2, null)
        val verticalPadding = Dp.k(16f)
        val paddedModifier = PaddingKt.o(headerModifier, PrimitiveResources_androidKt.a(R.dimen.horizontal_padding, composer, 0), verticalPadding)
        val fontSize = TextUnitKt.g(11)
        ResourceTexts.ResourceText(headerTextRes, paddedModifier, AppColors.textPrimary(), fontSize, 0L, composer, 3072, 16)
        if (ComposerKt.P()) {
            ComposerKt.X()
        }
    } else {
        composer.I()
    }
}

/**
 * onRequestReviewStart fires before the confirm dialog opens, so it fires even if the user then
 * cancels.
 */
private fun onRequestReviewClick(
    onRequestReviewStart: () -> Unit,
    alertState: AlertDialogHolder,
    uiState: PackagingViewModel.UiState.PortraitRights,
    onRequestReviewConfirm: () -> Unit,
    onRequestReviewCancel: () -> Unit
) {
    onRequestReviewStart()
    // A missing package or a null flag counts as false for both dialog inputs.
    val isAutoRelease = uiState.stickerPackage?.isAutoRelease?.value ?: false
    val isShowcased = uiState.stickerPackage?.isShowcased?.value ?: false
    alertState.show(ReviewDialogState.RequestReviewConfirm(isAutoRelease, isShowcased, onRequestReviewConfirm, onRequestReviewCancel))
}

/**
 * Restart entry that sets bit 0 of changed, the bit the skip test reads as its second argument.
 * scopeChanged is unused.
 */
private fun PortraitRightsContentUpdate(
    uiState: PackagingViewModel.UiState.PortraitRights,
    effectFlow: Flow<PackagingViewModel.PortraitRightsEffect>,
    onBackClick: () -> Unit,
    onCloseConfirm: () -> Unit,
    onRequestReviewStart: () -> Unit,
    onRequestReviewConfirm: () -> Unit,
    onRequestReviewCancel: () -> Unit,
    onRequestReviewSuccess: () -> Unit,
    onRequestReviewSuccessConfirm: () -> Unit,
    onAutoReleaseRequestReviewSuccess: () -> Unit,
    modifier: Modifier?,
    changed: Int,
    changed1: Int,
    defaults: Int,
    composer: Composer,
    scopeChanged: Int
) {
    PortraitRightsContent(
        uiState, effectFlow, onBackClick, onCloseConfirm, onRequestReviewStart, onRequestReviewConfirm, onRequestReviewCancel, onRequestReviewSuccess, onRequestReviewSuccessConfirm, onAutoReleaseRequestReviewSuccess,
        modifier, composer, RecomposeScopeImplKt.a(changed or 1), RecomposeScopeImplKt.a(changed1), defaults
    )
}

/**
 * Public entry that forwards every argument unchanged.
 */
fun PortraitRightsCheckItem(
    titleTextRes: Int,
    bodyTextRes: Int,
    checked: Boolean,
    modifier: Modifier?,
    onCheckChange: ((Boolean) -> Unit)?,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    PortraitRightsCheckItemContent(titleTextRes, bodyTextRes, checked, modifier, onCheckChange, composer, changed, defaults)
}

/**
 * One tappable row: a checkbox icon, then the title above the body text. A tap anywhere on the row
 * reports !checked.
 */
private fun PortraitRightsCheckItemContent(
    titleTextRes: Int,
    bodyTextRes: Int,
    checked: Boolean,
    modifier: Modifier?,
    onCheckChange: ((Boolean) -> Unit)?,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    // Each argument has a 3-bit slot in changed and dirty. titleTextRes uses mask 0x6, bodyTextRes
    // 0x30, checked 0x180, modifier 0xc00 and onCheckChange 0x6000. A slot is 2 (shifted) when the
    // value compared equal and 4 when it differed. A nonzero incoming slot is taken as given and
    // not compared.
    var dirty = changed
    val restartComposer = composer.g(1218080623)
    // Records which arguments changed since the last composition.
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.c(titleTextRes)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.c(bodyTextRes)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.a(checked)) 256 else 128)
    }
    // In defaults, bit 3 (8) marks modifier and bit 4 (0x10) marks onCheckChange, matching their
    // argument positions.
    val modifierDefault = defaults and 8
    var currentModifier = modifier
    if (modifierDefault != 0) {
        // A defaulted modifier fills its whole slot (0xc00), so it is never compared.
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.U(modifier)) 2048 else 1024)
    }
    val onCheckChangeDefault = defaults and 0x10
    var currentOnCheckChange = onCheckChange
    if (onCheckChangeDefault != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (restartComposer.C(onCheckChange)) 16384 else 8192)
    }
    // 9362 = 0x2492, the sum of the "equal" values of all five slots (2+16+128+1024+8192). The
    // body runs if any slot reports a difference or bit 0 is set.
    if (restartComposer.n((dirty and 0x2493) != 9362, dirty and 1)) {
        if (modifierDefault != 0) {
            currentModifier = Modifier.a_5
        }
        // With the default, one no-op listener is created and reused, so a tap changes nothing.
        if (onCheckChangeDefault != 0) {
            var noOp = restartComposer.A()
            if (noOp == Composer.a.a()) {
                noOp = { value: Boolean -> noOpCheckChange(value) }
                restartComposer.r(noOp)
            }
            @Suppress("UNCHECKED_CAST")
            currentOnCheckChange = noOp as (Boolean) -> Unit
        }
        if (ComposerKt.P()) {
            ComposerKt.Y(1218080623, dirty, -1, "com.example.caldanor.compose.ui.PortraitRightsCheckItem (PortraitRightsContent.kt:277)")
        }
        var interactionSource = restartComposer.A()
        val composerCompanion = Composer.a
        if (interactionSource == composerCompanion.a()) {
            interactionSource = InteractionSourceKt.a()
            restartComposer.r(interactionSource)
        }
        val mutableInteractionSource = interactionSource as MutableInteractionSource
        // The click lambda captures checked and the listener. It is rebuilt when the onCheckChange
        // slot reads 16384 or the checked slot reads 256. Otherwise a tap would send the negation
        // of an outdated checked value.
        val clickInvalid = ((0xe000 and dirty) == 16384) or ((dirty and 0x380) == 256)
        var onClick = restartComposer.A()
        if (clickInvalid || onClick == composerCompanion.a()) {
            val onCheck = currentOnCheckChange
            // The row does not keep the new value itself; the caller must pass it back in as
            // checked.
            onClick = { toggleCheck(onCheck!!, checked) }
            restartComposer.r(onClick)
        }
        @Suppress("UNCHECKED_CAST")
        val boxModifier = BackgroundKt.d(
            ClickableKt.f(currentModifier, mutableInteractionSource, null, false, null, null, onClick as () -> Unit, 28, null),
            Color.b.i(), null, 2, null
        )
        val alignment = Alignment.a
        val boxMeasurePolicy = BoxKt.i(alignment.o(), false)
        val boxKeyHash = ComposablesKt.b(restartComposer, 0).hashCode()
        val boxLocalMap = restartComposer.p()
        val boxMaterialized = ComposedModifierKt.e(restartComposer, boxModifier)
        val node = ComposeUiNode.n
        val boxFactory = node.a()
        if (restartComposer.i() == null) {
            ComposablesKt.d()
        }
        restartComposer.F()
        if (restartComposer.e()) {
            restartComposer.O(boxFactory)
        } else {
            restartComposer.q()
        }
        val boxUpdater = Updater.b(restartComposer)
        Updater.e(boxUpdater, boxMeasurePolicy, node.c())
        Updater.e(boxUpdater, boxLocalMap, node.e())
        val setBoxKeyHash = node.b()
        if (boxUpdater.e() || boxUpdater.A() != boxKeyHash) {
            boxUpdater.r(boxKeyHash)
            boxUpdater.J(boxKeyHash, setBoxKeyHash)
        }
        Updater.e(boxUpdater, boxMaterialized, node.d())
        val boxScope = BoxScopeInstance.a
        val modifierCompanion = Modifier.a_5
        val fullWidthModifier = SizeKt.h(modifierCompanion, 0f, 1, null)
        val verticalPadding = Dp.k(20f)
        val rowModifier = PaddingKt.o(fullWidthModifier, Dp.k(24f), verticalPadding)
        val verticalAlignment = alignment.i()
        val arrangement = Arrangement.a
        val rowMeasurePolicy = RowKt.b(arrangement.j(), verticalAlignment, restartComposer, 54)
        val rowKeyHash = ComposablesKt.b(restartComposer, 0).hashCode()
        val rowLocalMap = restartComposer.p()
        val rowMaterialized = ComposedModifierKt.e(restartComposer, rowModifier)
        val rowFactory = node.a()
        if (restartComposer.i() == null) {
            ComposablesKt.d()
        }
        restartComposer.F()
        if (restartComposer.e()) {
            restartComposer.O(rowFactory)
        } else {
            restartComposer.q()
        }
        val rowUpdater = Updater.b(restartComposer)
        Updater.e(rowUpdater, rowMeasurePolicy, node.c())
        Updater.e(rowUpdater, rowLocalMap, node.e())
        val setRowKeyHash = node.b()
        if (rowUpdater.e() || rowUpdater.A() != rowKeyHash) {
            rowUpdater.r(rowKeyHash)
            rowUpdater.J(rowKeyHash, setRowKeyHash)
        }
        Updater.e(rowUpdater, rowMaterialized, node.d())
        val rowScope = RowScopeInstance.a
        // The drawable depends only on checked; the icon is 22dp.
        ImageKt.c(
            PainterResources_androidKt.c(if (checked) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked, restartComposer, 0),
            null, SizeKt.r(modifierCompanion, Dp.k(22f)), null, ContentScale.a.e(), 0f,
            null, restartComposer, 25008, 104
        )
        val columnModifier = PaddingKt.r(modifierCompanion, Dp.k(16f), 0f, 0f, 0f, 14, null)
        val horizontalAlignment = alignment.k()
        val columnMeasurePolicy = ColumnKt.a(arrangement.k(), horizontalAlignment, restartComposer, 48)
        val columnKeyHash = ComposablesKt.b(restartComposer, 0).hashCode()
        val columnLocalMap = restartComposer.p()
        val columnMaterialized = ComposedModifierKt.e(restartComposer, columnModifier)
        val columnFactory = node.a()
        if (restartComposer.i() == null) {
            ComposablesKt.d()
        }
        restartComposer.F()
        if (restartComposer.e()) {
            restartComposer.O(columnFactory)
        } else {
            restartComposer.q()
        }
        val columnUpdater = Updater.b(restartComposer)
        Updater.e(columnUpdater, columnMeasurePolicy, node.c())
        Updater.e(columnUpdater, columnLocalMap, node.e())
        val setColumnKeyHash = node.b()
        if (columnUpdater.e() || columnUpdater.A() != columnKeyHash) {
            columnUpdater.r(columnKeyHash)
            columnUpdater.J(columnKeyHash, setColumnKeyHash)
        }
        Updater.e(columnUpdater, columnMaterialized, node.d())
        val columnScope = ColumnScopeInstance.a
        // Only the titleTextRes slot (dirty and 0xe) is forwarded to the string lookup.
        val title = StringResources_androidKt.a(titleTextRes, restartComposer, dirty and 0xe)
        val titleFontSize = TextUnitKt.g(11)
        TextKt.b(title, null, AppColors.textPrimary(), titleFontSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, restartComposer,
            3072, 0, 131058)
        // (dirty shr 3) and 0xe moves the bodyTextRes slot into the first slot, matching
        // bodyTextRes as ResourceText's first argument.
        ResourceTexts.ResourceText(bodyTextRes, PaddingKt.r(modifierCompanion, 0f, Dp.k(3f), 0f, 0f, 13, null), AppColors.textSecondary(), 0L, 0L, restartComposer,
            ((dirty shr 3) and 0xe) or 0x30, 24)
        restartComposer.t()
        restartComposer.t()
        restartComposer.t()
        if (ComposerKt.P()) {
            ComposerKt.X()
        }
    } else {
        restartComposer.I()
    }
    // Re-runs this function when its scope is invalidated.
    val scopeUpdateScope = restartComposer.j()
    if (scopeUpdateScope != null) {
        // The resolved modifier and listener are captured, but the original defaults mask is
        // passed as well, so defaults are resolved again on restart.
        val restartModifier = currentModifier
        val restartOnCheckChange = currentOnCheckChange
        scopeUpdateScope.a { nextComposer: Composer, scopeChanged: Int ->
            PortraitRightsCheckItemUpdate(titleTextRes, bodyTextRes, checked, restartModifier, restartOnCheckChange, changed, defaults, nextComposer, scopeChanged)
        }
    }
}

/**
 * Listener used when onCheckChange is defaulted; the value is ignored.
 */
private fun noOpCheckChange(checked: Boolean) {
}

/**
 * Reports the opposite of the current value. Two taps before the caller updates checked both send
 * the same value.
 */
private fun toggleCheck(onCheckChange: (Boolean) -> Unit, checked: Boolean) {
    onCheckChange.invoke(!checked)
}

/**
 * Restart entry that sets bit 0 of changed before re-running the row. scopeChanged is unused.
 */
private fun PortraitRightsCheckItemUpdate(
    titleTextRes: Int,
    bodyTextRes: Int,
    checked: Boolean,
    modifier: Modifier?,
    onCheckChange: ((Boolean) -> Unit)?,
    changed: Int,
    defaults: Int,
    composer: Composer,
    scopeChanged: Int
) {
    PortraitRightsCheckItemContent(titleTextRes, bodyTextRes, checked, modifier, onCheckChange, composer, RecomposeScopeImplKt.a(changed or 1), defaults)
}

/**
 * Review-request screen. The request button is enabled only once every portrait-rights item is
 * ticked. View-model effects become toasts, dialogs, a snackbar or callbacks.
 */
fun PortraitRightsContent(
    uiState: PackagingViewModel.UiState.PortraitRights,
    effectFlow: Flow<PackagingViewModel.PortraitRightsEffect>,
    onBackClick: () -> Unit,
    onCloseConfirm: () -> Unit,
    onRequestReviewStart: () -> Unit,
    onRequestReviewConfirm: () -> Unit,
    onRequestReviewCancel: () -> Unit,
    onRequestReviewSuccess: () -> Unit,
    onRequestReviewSuccessConfirm: () -> Unit,
    onAutoReleaseRequestReviewSuccess: () -> Unit,
    modifier: Modifier?,
    composer: Composer,
    changed: Int,
    changed1: Int,
    defaults: Int
) {
    // The ten arguments before modifier fill changed in 3-bit slots from bit 1: uiState 0x6 up to
    // onAutoReleaseRequestReviewSuccess 0x30000000. modifier, the eleventh, uses slot 0 of
    // changed1.
    var dirty = changed
    val restartComposer = composer.g(-263142860)
    // Records which arguments changed since the last composition.
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.C(uiState)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.C(effectFlow)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.C(onBackClick)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.C(onCloseConfirm)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (restartComposer.C(onRequestReviewStart)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.C(onRequestReviewConfirm)) 131072 else 65536)
    }
    if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.C(onRequestReviewCancel)) 1048576 else 524288)
    }
    if ((0xc00000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.C(onRequestReviewSuccess)) 8388608 else 4194304)
    }
    if ((0x6000000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.C(onRequestReviewSuccessConfirm)) 67108864 else 33554432)
    }
    if ((0x30000000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.C(onAutoReleaseRequestReviewSuccess)) 536870912 else 268435456)
    }
    // Bit 10 of defaults (0x400) marks modifier, matching its argument position.
    val modifierDefault = defaults and 0x400
    val dirty1: Int
    var currentModifier = modifier
    if (modifierDefault != 0) {
        dirty1 = changed1 or 6
    } else if ((changed1 and 6) == 0) {
        dirty1 = changed1 or (if (restartComposer.U(modifier)) 4 else 2)
    } else {
        dirty1 = changed1
    }
    // 306783378 = 0x12492492, the sum of the "equal" values of all ten slots. The body is skipped
    // only when that holds, the changed1 slot reads 2 and bit 0 is clear.
    if (restartComposer.n((dirty and 0x12492493) != 306783378 || (dirty1 and 3) != 2, dirty and 1)) {
        if (modifierDefault != 0) {
            currentModifier = Modifier.a_5
        }
        if (ComposerKt.P()) {
            ComposerKt.Y(-263142860, dirty, dirty1, "com.example.caldanor.compose.ui.PortraitRightsContent (PortraitRightsContent.kt:92)")
        }
        val resourceList = uiState.resourceList
        // A newly reported resourceList rebuilds the map with every item false, so all ticks
        // reset.
        val resourceListChanged = restartComposer.U(resourceList)
        var checkMapValue = restartComposer.A()
        if (resourceListChanged || checkMapValue == Composer.a.a()) {
            checkMapValue = SnapshotStateKt.t(resourceList.map { it to false })
            restartComposer.r(checkMapValue)
        }
        @Suppress("UNCHECKED_CAST")
        val checkMap = checkMapValue as SnapshotStateMap<PortraitRightConfirmationItemResource, Boolean>
        var agreedValue = restartComposer.A()
        val composerCompanion = Composer.a
        if (agreedValue == composerCompanion.a()) {
            // agreed is derived from checkMap, so it follows ticks as they change.
            agreedValue = SnapshotStateKt.e { areAllChecked(checkMap) }
            restartComposer.r(agreedValue)
        }
        @Suppress("UNCHECKED_CAST")
        val agreed = agreedValue as State<Boolean>
        val alertState = AlertDialogs.rememberAlertDialogHolder(restartComposer, 0)
        val scaffoldState = ScaffoldKt.g(null, null, restartComposer, 0, 3)
        val topBar = ComposableLambdaKt.e(617550585, true, { topBarComposer: Composer, topBarChanged: Int ->
            PortraitRightsTopBar(onBackClick, alertState, onCloseConfirm, topBarComposer, topBarChanged)
        }, restartComposer, 54)
        val backgroundColor = AppColors.background()
        ScaffoldKt.a(currentModifier, scaffoldState, topBar, null, null, null, 0, false, null, false, null, 0f, 0L, 0L, 0L, backgroundColor, 0L,
            ComposableLambdaKt.e(57027314, true, { paddings: PaddingValues, bodyComposer: Composer, bodyChanged: Int ->
                PortraitRightsBody(resourceList, checkMap, onRequestReviewStart, alertState, uiState, onRequestReviewConfirm, onRequestReviewCancel, agreed, paddings,
                    bodyComposer, bodyChanged)
            }, restartComposer, 54), restartComposer, (dirty1 and 0xe) or 0x180, 12582912, 98296)
        // The loading dialog shows for as long as isRequestingReview is true.
        if (uiState.isRequestingReview) {
            restartComposer.V(-967900149)
            LoadingDialogs.LoadingDialog(0L, restartComposer, 0, 1)
            restartComposer.N()
        } else {
            restartComposer.V(-967866514)
            restartComposer.N()
        }
        AlertDialogs.AlertDialogHost(alertState, restartComposer, 0)
        val context: Context = restartComposer.l(AndroidCompositionLocals_androidKt.g())
        val stickerPackage = uiState.stickerPackage
        // keys holds only the package's isAutoRelease, which is null when there is no package.
        val keys = arrayOf<Any?>(stickerPackage?.isAutoRelease)
        // The handler captures context, alertState, scaffoldState and three callbacks. Each mask
        // tests one callback slot for "changed": 0x1c00000 is onRequestReviewSuccess, 0xe000000 is
        // onRequestReviewSuccessConfirm and 0x70000000 is onAutoReleaseRequestReviewSuccess. This
        // keeps the handler from calling an outdated callback.
        val handlerInvalid = restartComposer.C(context) or ((dirty and 0x1c00000) == 8388608) or ((dirty and 0x70000000) == 536870912) or restartComposer.U(alertState) or
            ((dirty and 0xe000000) == 67108864) or restartComposer.U(scaffoldState)
        var effectHandler = restartComposer.A()
        if (handlerInvalid || effectHandler == composerCompanion.a()) {
            val handler: suspend (PackagingViewModel.PortraitRightsEffect) -> Unit = { effect ->
                when (effect) {
                    is PackagingViewModel.PortraitRightsEffect.HandleApiError -> {
                        ApiErrorHandlers.handleApiError(effect.error, context, null, null, null, 28, null)
                    }
                    is PackagingViewModel.PortraitRightsEffect.HandleRequestReviewValidationError -> {
                        Toasts.showValidationError(context)
                    }
                    is PackagingViewModel.PortraitRightsEffect.StickerIntegrityError -> {
                        Toasts.showToast(context, R.string.sticker_validation_error)
                        // The log text carries the failing image URL and the error message.
                        ErrorLogging.logError(ErrorLogger.INSTANCE, null, ErrorType.ANIMATED_STICKER_VALIDATION_ERROR,
                            "Sticker Image(" + effect.stickerImage.imageUrl + ") validation error " + effect.errorMessage, 1, null)
                    }
                    is PackagingViewModel.PortraitRightsEffect.HandleRequestReviewSuccess -> {
                        // onRequestReviewSuccess always runs first. Auto-release then calls its
                        // own callback instead of showing the success dialog.
                        onRequestReviewSuccess()
                        if (effect.isAutoRelease) {
                            onAutoReleaseRequestReviewSuccess()
                        } else {
                            alertState.show(ReviewDialogState.RequestSuccess(onRequestReviewSuccessConfirm))
                        }
                    }
                    is PackagingViewModel.PortraitRightsEffect.StickerNonExistingError -> {
                        val snackbarHostState = scaffoldState.b()
                        val message = context.getString(R.string.sticker_validation_error)
                        // The handler suspends here and returns only when the snackbar call
                        // resumes the continuation.
                        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                            SnackbarHostState.e(snackbarHostState, message, null, null, continuation, 6, null)
                        }
                    }
                }
            }
            restartComposer.r(handler)
            effectHandler = handler
        }
        // (dirty shr 3) and 0xe passes the effectFlow slot as the first slot.
        @Suppress("UNCHECKED_CAST")
        FlowEffects.CollectEffect(effectFlow, keys, null, effectHandler as suspend (PackagingViewModel.PortraitRightsEffect) -> Unit, restartComposer,
            (dirty shr 3) and 0xe, 4)
        if (ComposerKt.P()) {
            ComposerKt.X()
        }
    } else {
        restartComposer.I()
    }
    // Re-runs this function when its scope is invalidated.
    val scopeUpdateScope = restartComposer.j()
    if (scopeUpdateScope != null) {
        val restartModifier = currentModifier
        scopeUpdateScope.a { nextComposer: Composer, scopeChanged: Int ->
            PortraitRightsContentUpdate(uiState, effectFlow, onBackClick, onCloseConfirm, onRequestReviewStart, onRequestReviewConfirm, onRequestReviewCancel,
                onRequestReviewSuccess, onRequestReviewSuccessConfirm, onAutoReleaseRequestReviewSuccess, restartModifier, changed, changed1, defaults,
                nextComposer, scopeChanged)
        }
    }
}

/**
 * An empty map returns true, so an empty resource list enables the button at once. The scan stops
 * at the first false.
 */
private fun areAllChecked(checkMap: SnapshotStateMap<PortraitRightConfirmationItemResource, Boolean>): Boolean {
    val iterator = checkMap.values.iterator()
    while (iterator.hasNext()) {
        if (!iterator.next()) {
            return false
        }
    }
    return true
}

/**
 * Reading value during composition makes the caller recompose when agreed changes.
 */
private fun isAgreed(agreed: State<Boolean>): Boolean {
    return agreed.value
}

/**
 * App bar with a back button, a title and a close action, at 1dp elevation.
 */
private fun PortraitRightsTopBar(
    onBackClick: () -> Unit,
    alertState: AlertDialogHolder,
    onCloseConfirm: () -> Unit,
    composer: Composer,
    changed: Int
) {
    if (composer.n((changed and 3) != 2, changed and 1)) {
        if (ComposerKt.P()) {
            ComposerKt.Y(617550585, changed, -1, "com.example.caldanor.compose.ui.PortraitRightsContent.<anonymous> (PortraitRightsContent.kt:115)")
        }
        val windowInsets = o2.g_2.a.c(composer, o2.g_2.e)
        val backgroundColor = Color.b.i()
        val elevation = Dp.k(1f)
        LcsAppBars.LcsAppBar(null, backgroundColor,
            ComposableLambdaKt.e(-348202606, true, { rowScope: RowScope, navigationComposer: Composer, navigationChanged: Int ->
                TopBarNavigation(onBackClick, rowScope, navigationComposer, navigationChanged)
            }, composer, 54), PortraitRightsContentSingletons.INSTANCE.appBarTitle(),
            ComposableLambdaKt.e(-1966185392, true, { rowScope: RowScope, actionsComposer: Composer, actionsChanged: Int ->
                TopBarActions(alertState, onCloseConfirm, rowScope, actionsComposer, actionsChanged)
            }, composer, 54), elevation, windowInsets,
            null, composer, 224688, 129)
        if (ComposerKt.P()) {
            ComposerKt.X()
        }
    } else {
        composer.I()
    }
}

private fun TopBarNavigation(onBackClick: () -> Unit, rowScope: RowScope, composer: Composer, changed: Int) {
    if (composer.n((changed and 0x11) != 16, changed and 1)) {
        if (ComposerKt.P()) {
            ComposerKt.Y(-348202606, changed, -1, "com.example.caldanor.compose.ui.PortraitRightsContent.<anonymous>.<anonymous> (PortraitRightsContent.kt:119)")
        }
        AppBarButtons.BackButton(null, 0, onBackClick, null, 0L, composer, 0, 27)
        if (ComposerKt.P()) {
            ComposerKt.X()
        }
    } else {
        composer.I()
    }
}

/**
 * The close icon only opens a confirm dialog. onCloseConfirm is handed to the dialog state and is
 * not called on tap.
 */
private fun TopBarActions(
    alertState: AlertDialogHolder,
    onCloseConfirm: () -> Unit,
    rowScope: RowScope,
    composer: Composer,
    changed: Int
) {
    if (composer.n((changed and 0x11) != 16, changed and 1)) {
        if (ComposerKt.P()) {
            ComposerKt.Y(-1966185392, changed, -1, "com.example.caldanor.compose.ui.PortraitRightsContent.<anonymous>.<anonymous> (PortraitRightsContent.kt:133)")
        }
        val closeIcon = R.drawable.ic_close
        // Rebuilt when alertState or onCloseConfirm changes, so the dialog gets the current
        // callback.
        val clickInvalid = composer.U(alertState) or composer.U(onCloseConfirm)
        var onClick = composer.A()
        if (clickInvalid || onClick == Composer.a.a()) {
            onClick = { showCloseConfirm(alertState, onCloseConfirm) }
            composer.r(onClick)
        }
        @Suppress("UNCHECKED_CAST")
        AppBarButtons.ActionButton(closeIcon, null, onClick as () -> Unit, 0L, composer, 0, 10)
        if (ComposerKt.P()) {
            ComposerKt.X()
        }
    } else {
        composer.I()
    }
}

private fun showCloseConfirm(alertState: AlertDialogHolder, onCloseConfirm: () -> Unit) {
    alertState.show(ReviewDialogState.CloseConfirm(onCloseConfirm))
}

/**
 * Scaffold body: a weighted lazy list above a full-width request button that is enabled only while
 * agreed is true.
 */
private fun PortraitRightsBody(
    resourceList: ImmutableList<PortraitRightConfirmationItemResource>,
    checkMap: SnapshotStateMap<PortraitRightConfirmationItemResource, Boolean>,
    onRequestReviewStart: () -> Unit,
    alertState: AlertDialogHolder,
    uiState: PackagingViewModel.UiState.PortraitRights,
    onRequestReviewConfirm: () -> Unit,
    onRequestReviewCancel: () -> Unit,
    agreed: State<Boolean>,
    paddings: PaddingValues,
    composer: Composer,
    changed: Int
) {
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or (if (composer.U(paddings)) 4 else 2)
    }
    // 18 = 16 + 2, with paddings compared equal. Any other value, or bit 0, runs the body.
    if (composer.n((dirty and 0x13) != 18, dirty and 1)) {
        if (ComposerKt.P()) {
            ComposerKt.Y(57027314, dirty, -1, "com.example.caldanor.compose.ui.PortraitRightsContent.<anonymous> (PortraitRightsContent.kt:149)")
        }
        val modifierCompanion = Modifier.a_5
        val columnModifier = SizeKt.f(PaddingKt.l(modifierCompanion, paddings), 0f, 1, null)
        val columnMeasurePolicy = ColumnKt.a(Arrangement.a.k(), Alignment.a.k(), composer, 0)
        val keyHash = ComposablesKt.b(composer, 0).hashCode()
        val localMap = composer.p()
        val materialized = ComposedModifierKt.e(composer, columnModifier)
        val node = ComposeUiNode.n
        val factory = node.a()
        if (composer.i() == null) {
            ComposablesKt.d()
        }
        composer.F()
        if (composer.e()) {
            composer.O(factory)
        } else {
            composer.q()
        }
        val updater = Updater.b(composer)
        Updater.e(updater, columnMeasurePolicy, node.c())
        Updater.e(updater, localMap, node.e())
        val setKeyHash = node.b()
        if (updater.e() || updater.A() != keyHash) {
            updater.r(keyHash)
            updater.J(keyHash, setKeyHash)
        }
        Updater.e(updater, materialized, node.d())
        val columnScope: ColumnScope = ColumnScopeInstance.a
        val listModifier = ColumnScope.c(columnScope, modifierCompanion, 1f, false, 2, null)
        // Rebuilt for a new list or map, so the rows read the current ticks.
        val listInvalid = composer.U(resourceList) or composer.U(checkMap)
        var listContent = composer.A()
        if (listInvalid || listContent == Composer.a.a()) {
            listContent = { lazyListScope: LazyListScope -> PortraitRightsList(resourceList, columnScope, checkMap, lazyListScope) }
            composer.r(listContent)
        }
        @Suppress("UNCHECKED_CAST")
        LazyDslKt.f(listModifier, null, null, false, null, null, null, false, null, listContent as (LazyListScope) -> Unit, composer, 0, 510)
        val buttonText = StringResources_androidKt.a(R.string.request_review, composer, 0)
        val buttonEnabled = isAgreed(agreed)
        val buttonModifier = SizeKt.h(modifierCompanion, 0f, 1, null)
        // uiState is captured for the dialog flags, so a new uiState rebuilds the click handler.
        val clickInvalid = composer.U(onRequestReviewStart) or composer.U(alertState) or composer.C(uiState) or composer.U(onRequestReviewConfirm) or
            composer.U(onRequestReviewCancel)
        var onClick = composer.A()
        if (clickInvalid || onClick == Composer.a.a()) {
            val click: () -> Unit = { onRequestReviewClick(onRequestReviewStart, alertState, uiState, onRequestReviewConfirm, onRequestReviewCancel) }
            composer.r(click)
            onClick = click
        }
        @Suppress("UNCHECKED_CAST")
        BottomButtons.BottomButton(buttonText, onClick as () -> Unit, buttonModifier, buttonEnabled, composer, 384, 0)
        composer.t()
        if (ComposerKt.P()) {
            ComposerKt.X()
        }
    } else {
        composer.I()
    }
}

/**
 * The list is a header item, one row per resource, then a footer item.
 */
private fun PortraitRightsList(
    resourceList: ImmutableList<PortraitRightConfirmationItemResource>,
    columnScope: ColumnScope,
    checkMap: SnapshotStateMap<PortraitRightConfirmationItemResource, Boolean>,
    lazyListScope: LazyListScope
) {
    LazyListScope.i(lazyListScope, null, null,
        ComposableLambdaKt.c(2051277117, true, { itemScope: LazyItemScope, itemComposer: Composer, itemChanged: Int ->
            PortraitRightsIntro(columnScope, itemScope, itemComposer, itemChanged)
        }), 3, null)
    // NoOpCallback returns null for every item, so the mapper yields null for every index.
    val contentType = NoOpCallback
    lazyListScope.f(resourceList.size, null, ItemKeyMapper(contentType, resourceList), ComposableLambdaKt.c(802480018, true, ItemContentRenderer(resourceList, checkMap)))
    LazyListScope.i(lazyListScope, null, null, PortraitRightsContentSingletons.INSTANCE.listFooter(), 3, null)
}
