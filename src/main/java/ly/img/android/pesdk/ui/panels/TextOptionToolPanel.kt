/*
 * Runs the option panel for the selected text layer. It reads that layer from LayerListSettings,
 * builds two horizontal option lists from UiConfigText, and sends each tapped item to an action by
 * its optionId. On attach it copies the layer's align and colors into local fields and writes them
 * onto the config's option items. It also keeps the align and color items so refresh can repaint
 * them. Actions either change the layer and save a local history state, or save state and open
 * another menu through UiStateMenu. The adapters are only created in onAttached, so methods that
 * touch them need the panel attached first.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.view.View
import androidx.annotation.Keep
import java.util.ArrayList
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.TextStickerAlignOption
import ly.img.android.pesdk.ui.panels.item.TextStickerColorOption
import ly.img.android.pesdk.ui.panels.item.TextStickerOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ViewAnimatorListener

/**
 * Listens to clicks from both option adapters, so a tap in the main list and a tap in the quick
 * list go through the same onItemClick.
 */
open class TextOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
  OptionAdapter.ItemClickListener<OptionItem> {

  private val layerSettings: LayerListSettings = stateHandler.getSettingsModel(LayerListSettings::class.java)
  private val uiConfigText: UiConfigText = stateHandler.getSettingsModel(UiConfigText::class.java)
  protected val uiStateText: UiStateText = stateHandler.getStateModel(UiStateText::class.java)

  /**
   * The layer this panel edits. It is null when the selected layer is not a TextLayerSettings, and
   * it is cleared again in onDetached.
   */
  private var currentTextLayerSettings: TextLayerSettings? = null

  private lateinit var listAdapter: OptionAdapter
  private lateinit var optionsListView: HorizontalListView

  private lateinit var quickListAdapter: OptionAdapter
  private lateinit var quickOptionListView: HorizontalListView
  private lateinit var quickOptionList: ArrayList<OptionItem>

  /**
   * Set in onAttached from the items whose optionId and type match. Each stays null if the config
   * list has no such item, and then updates to it are skipped.
   */
  private var textAlignOption: TextStickerAlignOption? = null
  private var textColorOption: TextStickerColorOption? = null
  private var textBackgroundColorOption: TextStickerColorOption? = null

  /**
   * Only placeholders: onAttached replaces them with the layer's values, or with these same
   * defaults when no text layer is selected.
   */
  private var currentAlign = Paint.Align.LEFT
  private var currentColor = uiConfigText.defaultTextColor
  private var currentBackgroundColor = uiConfigText.getDefaultTextBackgroundColor()

  /**
   * Only LayerListSettings is named here, so the layer changes made by this panel are the ones
   * tracked for history.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    return arrayOf(LayerListSettings::class.java)
  }

  override fun getLayoutResource(): Int {
    return LAYOUT
  }

  protected open val menuState: UiStateMenu
    get() = stateHandler.getStateModel(UiStateMenu::class.java)

  /**
   * Like the other select methods, it saves the local state before handing control to another
   * menu.
   */
  protected open fun selectBackgroundColor() {
    saveLocalState()
    menuState.openMenu("imgly_tool_text_background_color")
  }

  protected open fun selectColor() {
    saveLocalState()
    menuState.openMenu("imgly_tool_text_foreground_color")
  }

  protected open fun selectFont() {
    saveLocalState()
    menuState.openMenu("imgly_tool_text_font")
  }

  protected open fun selectDuration() {
    saveLocalState()
    menuState.openMenu("imgly_tool_sprite_duration")
  }

  /**
   * Clearing the selection is the only thing that sets this apart from openTextEdit, which opens
   * the same menu and keeps the selected layer.
   */
  protected open fun openAddNewText() {
    saveLocalState()
    layerSettings.selectLayer(null)
    menuState.openMenu("imgly_tool_text")
  }

  /**
   * Cycles the alignment: LEFT becomes CENTER, CENTER becomes RIGHT, and RIGHT goes back to LEFT.
   * The new value is shown on the option, written to the layer and stored in uiStateText.
   */
  protected open fun toggleAlign() {
    currentAlign = when (this.currentAlign) {
      Paint.Align.LEFT -> Paint.Align.CENTER
      Paint.Align.CENTER -> Paint.Align.RIGHT
      Paint.Align.RIGHT -> Paint.Align.LEFT
    }

    // The field is copied to a local value so Kotlin can smart-cast it after the null check.
    val textAlignOption = this.textAlignOption
    if (textAlignOption != null) {
      textAlignOption.setAlign(currentAlign)
      listAdapter.updateItem(textAlignOption)
    }

    setAlign(currentAlign)
    uiStateText.setTextAlign(currentAlign)
  }

  protected open fun openTextEdit() {
    menuState.openMenu("imgly_tool_text")
  }

  /**
   * It saves with saveEndState, while the other layer edits here use saveLocalState. Nothing
   * happens when no text layer is held.
   */
  open fun deleteSticker() {
    val sticker = currentTextLayerSettings
    if (sticker != null) {
      layerSettings.deleteLayer(sticker)
      saveEndState()
    }
  }

  open fun bringStickerToFront() {
    val sticker = currentTextLayerSettings
    if (sticker != null) {
      layerSettings.bringToFront(sticker)
      saveLocalState()
    }
  }

  /**
   * Sets the layer's rotation to the negative of the image transform angle. For example, a crop
   * angle of 15 gives a sticker rotation of -15, which cancels the image turn. The local state is
   * saved even when no layer is held.
   */
  open fun straightenSticker() {
    val stickerCurrent = currentTextLayerSettings

    if (stickerCurrent != null) {
      val transformSettings = stateHandler.getSettingsModel(TransformSettings::class.java)
      stickerCurrent.setStickerRotation(-transformSettings.angle)
    }

    saveLocalState()
  }

  /**
   * Both branches are null-safe, so with no text layer held this only saves the local state.
   */
  open fun flipSticker(vertical: Boolean) {
    if (vertical) {
      currentTextLayerSettings?.flipVertical()
    } else {
      currentTextLayerSettings?.flipHorizontal()
    }
    saveLocalState()
  }

  /**
   * Uses an identity check against this panel. INVISIBLE hides the quick list but keeps its layout
   * space.
   */
  open fun changeQuickOptionVisibility(menuState: UiStateMenu) {
    quickOptionListView.visibility = if (menuState.currentPanel() === this) View.VISIBLE else View.INVISIBLE
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // The layer and its current values must be read before createOptionList, because that method
    // writes currentAlign, currentColor and currentBackgroundColor onto the items.
    currentTextLayerSettings = getCurrentTextLayerSettings()

    val textConfig = currentTextLayerSettings?.textConfig()
    currentAlign = textConfig?.align ?: Paint.Align.LEFT
    currentColor = textConfig?.color ?: uiConfigText.defaultTextColor
    currentBackgroundColor = textConfig?.backgroundColor ?: uiConfigText.getDefaultTextBackgroundColor()

    val items = createOptionList()
    // Only TextStickerOption items are checked. The safe cast leaves a field null if an item has
    // the right id but the wrong class.
    for (optionItem in items) {
      if (optionItem is TextStickerOption) {
        when (optionItem.optionId) {
          OPTION_ALIGN // align
          -> textAlignOption = optionItem as? TextStickerAlignOption
          OPTION_COLOR // text color
          -> textColorOption = optionItem as? TextStickerColorOption
          OPTION_BG_COLOR // bg color
          -> textBackgroundColorOption = optionItem as? TextStickerColorOption
        }
      }
    }
    listAdapter = OptionAdapter()
    listAdapter.items = items
    listAdapter.itemClickListener = this

    // The cast throws if the layout's view with this id is not a HorizontalListView.
    optionsListView = panelView.findViewById<View>(R.id.options) as HorizontalListView
    optionsListView.adapter = listAdapter
    quickOptionListView = panelView.findViewById<View>(R.id.quickOptions) as HorizontalListView

    quickListAdapter = OptionAdapter()
    quickOptionList = createQuickOptionList()
    quickListAdapter.items = quickOptionList

    quickListAdapter.itemClickListener = this
    quickOptionListView.adapter = quickListAdapter
  }

  /**
   * Deselects the edited layer before the base class finishes detaching.
   */
  override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
    currentTextLayerSettings?.isSelected = false
    return super.onBeforeDetach(panelView, revertChanges)
  }

  private fun getCurrentTextLayerSettings(): TextLayerSettings? {
    return layerSettings.selectedLayer as? TextLayerSettings
  }

  /**
   * Any optionId not listed here is ignored.
   */
  override fun onItemClick(entity: OptionItem) {
    when (entity.optionId) {
      OPTION_ADD // add new text
      -> openAddNewText()
      OPTION_EDIT // edit text
      -> openTextEdit()
      OPTION_FONT // select font
      -> selectFont()
      OPTION_COLOR // select color
      -> selectColor()
      OPTION_BG_COLOR // select bg color
      -> selectBackgroundColor()
      OPTION_ALIGN // toggle align
      -> toggleAlign()
      OPTION_FLIP_H // flip horizontal
      -> flipSticker(false)
      OPTION_FLIP_V // flip vertical
      -> flipSticker(true)
      OPTION_TO_FRONT // bring to front
      -> bringStickerToFront()
      OPTION_DELETE // delete
      -> deleteSticker()
      OPTION_STRAIGHTEN // straighten up
      -> straightenSticker()
      OPTION_UNDO // undo
      -> undoLocalState()
      OPTION_REDO // redo
      -> redoLocalState()
      OPTION_DURATION // duration
      -> selectDuration()
    }
  }

  /**
   * The align is written into the layer's text config, and updateTextLayer is then called so the
   * layer picks up the change. A null align is passed through as is.
   */
  open fun setAlign(align: Paint.Align?) {
    currentTextLayerSettings?.textConfig()?.align = align
    currentTextLayerSettings?.updateTextLayer()
  }

  override fun refresh() {
    currentTextLayerSettings = getCurrentTextLayerSettings()
    updateUi()
  }

  /**
   * Does nothing when no text layer is held. Otherwise it copies color, background color and align
   * from the layer onto the held option items and redraws each one in the list.
   */
  open fun updateUi() {
    val textConfig = currentTextLayerSettings?.textConfig()

    if (textConfig != null) {
      val textOptionColor = textColorOption
      if (textOptionColor != null) {
        textOptionColor.setColor(textConfig.color)
        listAdapter.updateItem(textOptionColor)
      }

      val textOptionBackgroundColor = textBackgroundColorOption
      if (textOptionBackgroundColor != null) {
        textOptionBackgroundColor.setColor(textConfig.backgroundColor)
        listAdapter.updateItem(textOptionBackgroundColor)
      }

      val textOptionAlign = textAlignOption
      if (textOptionAlign != null) {
        textOptionAlign.setAlign(textConfig.align)
        listAdapter.updateItem(textOptionAlign)
      }
    }
  }

  /**
   * A toggle is checked only if its own action is possible. For example, with canUndo(1) true and
   * canRedo(1) false, undo is checked and redo is not. Every ToggleOption is redrawn, not just
   * these two.
   */
  open fun onHistoryChanged(historyState: HistoryState) {
    for (item in quickOptionList) {
      if (item is ToggleOption) {
        val textItem = item as ToggleOption
        if (textItem.optionId == OPTION_REDO || textItem.optionId == OPTION_UNDO) {
          textItem.isChecked = textItem.optionId == OPTION_REDO && historyState.canRedo(1)
            || textItem.optionId == OPTION_UNDO && historyState.canUndo(1)
        }
        quickListAdapter.updateItem(item)
      }
    }
  }

  /**
   * The to-front toggle is checked while the selected layer is not already the front layer.
   */
  open fun onLayerOrderChange() {
    for (item in quickOptionList) {
      if (item is ToggleOption) {
        val textItem = item as ToggleOption
        if (textItem.optionId == OPTION_TO_FRONT) {
          textItem.isChecked = !layerSettings.isLayerFront(layerSettings.selectedLayer)
        }
        quickListAdapter.updateItem(item)
      }
    }
  }

  /**
   * Ignored unless the panel is attached. Otherwise it saves the end state and opens the text edit
   * menu.
   */
  open fun onDoubleTapped() {
    if (isAttached()) {
      saveEndState()
      openTextEdit()
    }
  }

  /**
   * Compares the exact runtime class, so a subclass panel matches only when its own class is the
   * current panel class.
   */
  open fun saveHistoryOnTouchEnd(menuState: UiStateMenu) {
    if (menuState.currentPanelInfo().panelClass == this::class.java) {
      saveLocalState()
    }
  }

  /**
   * Both lists fade in and slide up from their own height to zero together over 300 ms. For
   * example, a list 120 px high starts at translationY 120.
   */
  override fun createShowAnimator(panelView: View): Animator {
    val animation = AnimatorSet()

    val topAnimator = ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f)
    val quickOptionAnim = ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f)
    val listAnim = ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0f)
    val quickAnim = ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height.toFloat(), 0f)

    animation.playTogether(topAnimator, quickOptionAnim, listAnim, quickAnim)
    animation.addListener(ViewAnimatorListener(optionsListView, quickOptionListView))
    animation.duration = 300
    return animation
  }

  /**
   * Fades the whole panel out and moves it down by the main list's height over 300 ms.
   */
  override fun createExitAnimator(panelView: View): Animator {
    val animation = AnimatorSet()
    val listAnim = ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f)
    val quickOptionAnim = ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat())
    animation.playTogether(listAnim, quickOptionAnim)
    animation.addListener(ViewAnimatorListener(panelView))

    animation.duration = 300
    return animation
  }

  /**
   * Drops the layer reference so later calls made while detached do not act on it.
   */
  override fun onDetached() {
    currentTextLayerSettings = null
  }

  protected open fun createOptionList(): ArrayList<OptionItem> {
    // `apply` changes the items of uiConfigText.optionList in place and returns that same list,
    // so the config's items carry the current values.
    return uiConfigText.optionList.apply {
      // Only the align and the two color items are changed. An item whose id matches but whose
      // class does not is skipped by the safe cast.
      for (optionItem in this) {
        when (optionItem.optionId) {
          OPTION_ALIGN // align
          -> {
            (optionItem as? TextStickerAlignOption)?.setAlign(currentAlign)
          }
          OPTION_COLOR // text color
          -> (optionItem as? TextStickerColorOption)?.setColor(currentColor)
          OPTION_BG_COLOR // bg color
          -> (optionItem as? TextStickerColorOption)?.setColor(currentBackgroundColor)
        }
      }
    }
  }

  /**
   * Returns the config's own list, so the toggle changes made in onHistoryChanged and
   * onLayerOrderChange land on the config's items.
   */
  protected open fun createQuickOptionList(): ArrayList<OptionItem> {
    return uiConfigText.quickOptionsList
  }

  /**
   * The optionId values of the config items must match these constants for onItemClick and the
   * item lookups to work.
   */
  companion object {
    const val TOOL_ID = "imgly_tool_text_options"
    const val OPTION_ADD = 0
    const val OPTION_EDIT = 1
    const val OPTION_FONT = 2
    const val OPTION_COLOR = 3
    const val OPTION_BG_COLOR = 4
    const val OPTION_ALIGN = 5
    const val OPTION_FLIP_H = 6
    const val OPTION_FLIP_V = 7
    const val OPTION_TO_FRONT = 8
    const val OPTION_DELETE = 9
    const val OPTION_STRAIGHTEN = 10
    const val OPTION_UNDO = 11
    const val OPTION_REDO = 12
    const val OPTION_DURATION = 13

    private val LAYOUT = R.layout.imgly_fragment_option_text
  }
}
