/*
 * Holds the brush panel's Compose state: the selected brush, a setting per brush id, and tutorial
 * visibility. Settings come from a restored map or are built from each brush's style with a shared
 * initial color, and a brush still missing one gets a default the first time it is selected.
 * strokeWidthFor gives size ranges in pixels scaled from dp. stateSaver flattens the selection and
 * settings into one map and rebuilds the object through a factory supplied by the caller.
 */
package app.editor.brush

import android.util.DisplayMetrics
import android.util.TypedValue
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver
import brush.model.Brush
import brush.model.BrushStyle
import com.linecorp.caldanor.brush.core.model.BrushSetting
import drawtool.ToolType2

internal class BrushState(
    private val displayMetrics: DisplayMetrics,      // 화면 densitiy
    val allBrushItems: Map<String, Brush>,           // 브러시의 정보를 가지는 맵
    private val shouldShowTutorial: Boolean,         // 튜토리얼 표시 여부
    private val onCloseTutorial: () -> Unit,         // 튜토리얼을 닫을 때 호출되는 콜백
    initialBrushItem: Brush,                         // 초기 브러시 항목
    private val validEditAreaWidthProvider: () -> Float?, // 편집 영역 넓이
    private val outputStickerWidth: Int,             // 출력 스티커 넓이
    initialColor: Int,                               // 초기 색상 값
    restoredBrushSettings: Map<String, BrushSetting>?, // 복원된 브러시 설정
    restoredSelectedBrushId: String?,                // 복원된 선택된 브러시 id
) {
    val brushSettings: MutableMap<String, BrushSetting> = mutableStateMapOf()
    var editState: BrushEditState? by mutableStateOf(null)

    // ==========================================================
    // region 현재 선택한 브러시
    var onCloseTutorialState: (() -> Unit)? by mutableStateOf(null)
    /**
     * A restored id that is not a key of allBrushItems falls back to the initial brush's id.
     */
    var selectedBrushId: String by mutableStateOf(
        restoredSelectedBrushId?.takeIf { allBrushItems.containsKey(it) } ?: initialBrushItem.id
    )

    val selectedBrushItem: Brush by derivedStateOf {
        // Throws if the selected id has no entry in allBrushItems.
        allBrushItems[selectedBrushId] ?: error("Invalid brush id: $selectedBrushId")
    }

    // 현재 선택한 브러시 설정 가져오기
    val selectedBrushSetting: BrushSetting by derivedStateOf {
        // A brush without a setting gets one built from its style's own size and color, and it is
        // also stored, so later reads and stateSaver see the same setting.
        brushSettings[selectedBrushId] ?: createBrushSetting(selectedBrushItem.style, null)
            .also { brushSettings[selectedBrushId] = it }
    }

    var isTutorialVisible: Boolean by mutableStateOf(shouldShowTutorial)
        private set
    /**
     * Runs after brushSettings is initialized, because that field is declared above; without
     * restored settings, every brush gets a setting and the colored ones use initialColor.
     */
    init {
        if (restoredBrushSettings != null) {
            brushSettings.putAll(restoredBrushSettings)
        } else {
            applyColorToAllBrushes(initialColor)
        }
    }
    // ==========================================================

    fun closeTutorial() {
        // Visibility is cleared before the callback runs, so the callback already sees the
        // tutorial hidden.
        isTutorialVisible = false
        onCloseTutorial()
    }

    // 브러시 정리에 따라 스트록 넓이의 범위를 확인하는 부분
    fun strokeWidthFor(brush: Brush): ClosedFloatingPointRange<Float> {
        val minSize = when (brush.id) {
            ToolType2.Marker.id -> displayMetrics.dpToPx(3f)
            ToolType2.Eraser.id,
            ToolType2.Heart.id,
            ToolType2.Star.id,
            ToolType2.Music.id,
            ToolType2.Flower.id,
            ToolType2.Pen.id,
            ToolType2.SoftPen.id -> {
                // The minimum is the screen width of one output pixel, at least 1px; for example,
                // an edit area of 1080px over a 540px output gives 2px. It falls back to 3dp while
                // the width is unknown.
                validEditAreaWidthProvider()?.let { width ->
                    (width / outputStickerWidth).coerceAtLeast(1f)
                } ?: displayMetrics.dpToPx(3f)
            }

            else -> {
                throw IllegalArgumentException("Unknown brush id: ${brush.id}")
            }
        }
        // The upper bound is always 37dp, whatever the brush.
        return minSize..displayMetrics.dpToPx(37f)
    }

    fun applyColorToAllBrushes(color: Int) {
        allBrushItems.forEach { (brushId, brushItem) ->
            val brushSetting = brushSettings[brushId]
            // A brush with no setting yet gets a new one from its style with this color, an
            // existing Colored setting is passed through withColor, and an existing Eraser setting
            // is left unchanged.
            if (brushSetting == null) {
                brushSettings[brushId] = createBrushSetting(
                    style = brushItem.style,
                    overrideInitialColor = color
                )
            } else if (brushSetting is BrushSetting.Colored) {
                brushSettings[brushId] = brushSetting.withColor(color)
            }
        }
    }

    private fun createBrushSetting(
        style: BrushStyle,
        overrideInitialColor: Int?,
    ): BrushSetting = when (style) {
        is BrushStyle.Eraser -> {
            // Eraser settings carry only a size, so any color override is ignored.
            BrushSetting.Eraser(displayMetrics.dpToPx(style.initialSizeDp))
        }

        is BrushStyle.SolidCircle -> {
            BrushSetting.Colored.SolidCircle(
                displayMetrics.dpToPx(style.initialSizeDp),
                overrideInitialColor ?: style.initialColor
            )
        }

        is BrushStyle.SoftCircle -> {
            // The size goes from dp to px, the override color wins over the style's color, and
            // this style also takes the style's starting hardness.
            BrushSetting.Colored.SoftCircle(
                displayMetrics.dpToPx(style.initialSizeDp),
                overrideInitialColor ?: style.initialColor,
                style.initialHardness
            )
        }

        is BrushStyle.Image -> {
            BrushSetting.Colored.Image(
                displayMetrics.dpToPx(style.initialSizeDp),
                overrideInitialColor ?: style.initialColor
            )
        }
    }

    // endregion ==========================================================

    companion object {
        /**
         * Converts dp to px with the screen density; for example, 3dp at density 2.75 gives
         * 8.25px.
         */
        private fun DisplayMetrics.dpToPx(dp: Float): Float =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                this,
            )

        /**
         * On restore, the reserved key is read as a nullable String, every other entry is cast to
         * BrushSetting, and both are handed to the factory.
         */
        fun stateSaver(
            brushStateFactory: (
                selectedBrushId: String?,
                brushSettings: Map<String, BrushSetting>,
            ) -> BrushState,
        ): Saver<BrushState, *> = mapSaver(
            save = {
                buildMap {
                    // The selection is stored under a reserved key next to the settings keyed by
                    // brush id, so no brush id may equal that key.
                    put("__selectedBrushId__", it.selectedBrushId)
                    putAll(it.brushSettings)
                }
            },
            restore = { saved ->
                val selectedBrushId = saved["__selectedBrushId__"] as? String
                brushStateFactory(
                    selectedBrushId,
                    saved
                        .filterKeys { it != "__selectedBrushId__" }
                        .mapValues { it.value as BrushSetting },
                )
            },
        )
    }
}
