/*
 * Converts brush strokes between the stored preset model and the editor's BrushPath, in both
 * directions. Each direction copies brushId unchanged, maps the point list one point at a time in
 * order, and maps the setting by matching its kind one to one. Colors are read from strings
 * through Color.parseColor on load and written back through toHexColor on save. The when
 * expressions have no else branch, so a new setting kind has to be handled in both mappers.
 */
package app.sticker.mapper

import android.graphics.Color
import app.imagesource.toHexColor
import brush.model.BrushPath
import brush.model.BrushPoint
import brushpreset.BrushPresetModel
import brushpreset.BrushPresetPointModel
import brushpreset.BrushPresetSettingModel
import com.linecorp.caldanor.brush.core.model.BrushSetting

/**
 * Builds an editor path from a stored preset; an empty point list gives a path with no points.
 */
fun BrushPresetModel.toPreset(): BrushPath {
    val brushId = brushId
    val setting = setting.toBrushSetting()
    // map keeps the stored point order, so each deltaTimeMs stays with the point it was saved
    // with.
    val points = points.map { point -> point.toPoint() }
    return BrushPath(
        brushId = brushId,
        setting = setting,
        points = points,
    )
}

private fun BrushPresetPointModel.toPoint(): BrushPoint {
    return BrushPoint(
        x = x,
        y = y,
        deltaTimeMs = deltaTimeMs,
    )
}

private fun BrushPresetSettingModel.toBrushSetting(): BrushSetting {
    // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, so one
    // bad color fails the whole preset; Eraser has no color and never parses anything.
    return when (this) {
        is BrushPresetSettingModel.Eraser -> BrushSetting.Eraser(
            sizePx = sizePx,
        )

        is BrushPresetSettingModel.SolidCircle -> BrushSetting.Colored.SolidCircle(
            sizePx = sizePx,
            color = Color.parseColor(color),
        )

        is BrushPresetSettingModel.SoftCircle -> BrushSetting.Colored.SoftCircle(
            sizePx = sizePx,
            color = Color.parseColor(color),
            hardness = hardness,
        )

        is BrushPresetSettingModel.Image -> BrushSetting.Colored.Image(
            sizePx = sizePx,
            color = Color.parseColor(color),
        )
    }
}

// ========================= EditorModel -> PresetModel

fun BrushPath.toPresetModel(): BrushPresetModel {
    val brushId = brushId
    val setting = setting.toSettingModel()
    val points = points.map { point -> point.toPointModel() }
    return BrushPresetModel(
        brushId = brushId,
        setting = setting,
        points = points,
    )
}

private fun BrushPoint.toPointModel(): BrushPresetPointModel {
    return BrushPresetPointModel(
        x = x,
        y = y,
        deltaTimeMs = deltaTimeMs,
    )
}

/**
 * Reverse of toBrushSetting: the int color goes back to a string through toHexColor, and hardness
 * is carried only by SoftCircle.
 */
private fun BrushSetting.toSettingModel(): BrushPresetSettingModel {
    return when (this) {
        is BrushSetting.Eraser -> BrushPresetSettingModel.Eraser(sizePx = sizePx)
        is BrushSetting.Colored.SolidCircle -> BrushPresetSettingModel.SolidCircle(
            sizePx = sizePx,
            color = color.toHexColor(),
        )

        is BrushSetting.Colored.SoftCircle -> BrushPresetSettingModel.SoftCircle(
            sizePx = sizePx,
            color = color.toHexColor(),
            hardness = hardness,
        )

        is BrushSetting.Colored.Image -> BrushPresetSettingModel.Image(
            sizePx = sizePx,
            color = color.toHexColor(),
        )
    }
}
