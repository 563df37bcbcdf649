package sticker.colorselect

import com.linecorp.caldanor.model.DecoStickerCategory
import com.linecorp.caldanor.model.DecoSticker as Sticker

/**
 * Confirm and cancel carry no data; the selection comes through the select callbacks.
 */
interface StickerSheetListener {
  fun onCancel()
  fun onConfirm()
  fun onStickerSelected(sticker: Sticker)
  fun onCategorySelected(decoStickerCategory: DecoStickerCategory)
}
