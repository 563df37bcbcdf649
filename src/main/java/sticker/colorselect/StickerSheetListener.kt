/*
 * Callbacks from the sticker sheet: cancel, confirm, and picking a sticker or a sticker category.
 */
package sticker.colorselect

import caldanor.decosticker.model.EditorStickerCategory as DecoStickerCategory
import caldanor.decosticker.model.EditorStickerViewData as Sticker

interface StickerSheetListener {
  fun onCancel()
  fun onConfirm()
  fun onStickerSelected(sticker: Sticker)
  fun onCategorySelected(decoStickerCategory: DecoStickerCategory)
}
