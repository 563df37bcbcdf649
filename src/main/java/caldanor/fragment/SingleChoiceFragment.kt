/*
 * Shows a single-choice list screen built from arguments set by its factory methods, and hands the
 * chosen item back to the target fragment. The factories write the title, the description resource
 * ids, the items, and an optional initial position and error list into a Bundle. onCreateView
 * reads them back and hosts a Compose SingleChoiceScreen. Done delivers the item under
 * "resultSelectedChoiceItem" with RESULT_OK, then pops the back stack. Back only pops, with no
 * result. Instances must come from the factories; without arguments onCreateView returns no view.
 */
package caldanor.fragment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import app.sticker.screen.SingleChoiceScreen
import com.linecorp.caldanor.model.DisplayableItem
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import logging.Logger2

/**
 * T only types the factory input; once read back in onCreateView, the items are handled as
 * DisplayableItem<Parcelable>.
 */
class SingleChoiceFragment<T : Parcelable> : Fragment() {
    companion object {
        private const val KEY_CHOICE_ITEM_LIST: String = "choiceItemList"
        private const val KEY_INITIAL_CHOICE_ITEM_POSITION: String = "initialChoiceItemPosition"
        private const val KEY_INITIAL_ERROR_LIST : String = "initialErrorList"
        private const val KEY_TOOLBAR_TITLE_RES_ID : String = "toolbarTitleResId"
        /**
         * The key holds an IntArray of resource ids, not a single id.
         */
        private const val KEY_DESCRIPTION_TEXT_RES_ID : String = "descriptionTextResIds"

        /**
         * Wraps the single description id in a one-element array, so both factories store the same
         * format and onCreateView has one read path.
         */
        fun <T : Parcelable> create(
            toolbarTitleResId: Int,
            descriptionTextResId: Int,
            choiceItems: ArrayList<DisplayableItem<T>>,
            initialChoiceItemPosition: Int?,
            errorList: MutableList<String>?,
        ): SingleChoiceFragment<T> = createWithDescriptions(
            toolbarTitleResId = toolbarTitleResId,
            descriptionTextResIds = intArrayOf(descriptionTextResId),
            choiceItems = choiceItems,
            initialChoiceItemPosition = initialChoiceItemPosition,
            errorList = errorList,
        )

        /**
         * A null initialChoiceItemPosition stores no key, which onCreateView reads back as no
         * initial selection. The error list is copied into an ArrayList because Bundle only
         * accepts that type for string lists.
         */
        fun <T : Parcelable> createWithDescriptions(
            toolbarTitleResId: Int,
            descriptionTextResIds: IntArray,
            choiceItems: ArrayList<DisplayableItem<T>>,
            initialChoiceItemPosition: Int?,
            errorList: MutableList<String>?,
        ): SingleChoiceFragment<T> {
            val fragment = SingleChoiceFragment<T>()
            val arguments = Bundle()
            arguments.putInt(KEY_TOOLBAR_TITLE_RES_ID, toolbarTitleResId)
            arguments.putIntArray(KEY_DESCRIPTION_TEXT_RES_ID, descriptionTextResIds)
            arguments.putParcelableArrayList(KEY_CHOICE_ITEM_LIST, choiceItems)
            if (initialChoiceItemPosition != null) {
                arguments.putInt(KEY_INITIAL_CHOICE_ITEM_POSITION, initialChoiceItemPosition)
            }
            errorList?.let {
                arguments.putStringArrayList(KEY_INITIAL_ERROR_LIST, ArrayList(it))
            }
            fragment.arguments = arguments
            return fragment
        }
    }
    
    /**
     * No result is sent, so the target fragment gets no onActivityResult call for this path.
     */
    private fun onSelectionBack() {
        parentFragmentManager.popBackStack()
    }

    /**
     * The result is delivered synchronously to the target before popping. Without a target the
     * choice is only logged, but the screen still closes.
     */
    private fun returnSelectedItem(selectedItem: DisplayableItem<Parcelable>) {
        targetFragment?.let {
            val intent = Intent()
            intent.putExtra("resultSelectedChoiceItem", selectedItem)
            it.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                intent
            )
        } ?: run {
            Logger2.i("If you want to get data, you should set targetFragment.")
        }
        parentFragmentManager.popBackStack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without arguments there is no title or item list to show, so no view is created.
        val arguments : Bundle = arguments?: return null
    
        val title = arguments.getInt(KEY_TOOLBAR_TITLE_RES_ID)
        val descriptions = arguments.getIntArray(KEY_DESCRIPTION_TEXT_RES_ID) ?: intArrayOf()
    
        // On API 33 and newer, the typed getter takes only the raw DisplayableItem class, so the
        // list is cast to the generic type; older APIs use the deprecated untyped getter.
        @Suppress("UNCHECKED_CAST")
        val parcelables : ArrayList<DisplayableItem<Parcelable>>? = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> {
                @Suppress("DEPRECATION")
                arguments.getParcelableArrayList(KEY_CHOICE_ITEM_LIST)
            }
            else -> {
                arguments.getParcelableArrayList(KEY_CHOICE_ITEM_LIST, DisplayableItem::class.java)
                    as ArrayList<DisplayableItem<Parcelable>>?
            }
        }
        // -1 stands for an absent position. A stored 2 yields 2; a missing key yields -1, which
        // takeIf turns into null. Any stored negative value also becomes null.
        val selectedIndex: Int? = arguments.getInt(KEY_INITIAL_CHOICE_ITEM_POSITION, -1).takeIf { it >= 0 }
        val errors : PersistentList<String>? =
            arguments.getStringArrayList(KEY_INITIAL_ERROR_LIST)?.toPersistentList()
        // A missing item list becomes an empty list, so the screen still renders.
        val choices : PersistentList<DisplayableItem<Parcelable>> =
            parcelables?.toPersistentList() ?: persistentListOf()

        val composeView = ComposeView(requireContext())
        // Ties the composition to the view tree's lifecycle, so it is disposed with the fragment's
        // view rather than the fragment.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent {
            // onDoneClick indexes into the same choices list passed as selectableItems, so the
            // index from the screen must refer to that list.
            SingleChoiceScreen(
                titleTextResId = title,
                descriptionTextResIds = descriptions,
                selectableItems = choices,
                descriptionStrings = errors,
                onDoneClick = { index: Int -> returnSelectedItem(choices[index]) },
                onBackClick = this::onSelectionBack,
                initialSelectedIndex = selectedIndex,
            )
        }
        return composeView
    }
}
