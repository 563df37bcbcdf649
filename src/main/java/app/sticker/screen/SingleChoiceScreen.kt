/*
 * Shows a full-screen list where the user picks one item and confirms it with a Done action in the
 * top bar. The only state is the selected index: item rows set it when clicked, and the Done
 * button reads it. The caller receives the chosen index, not the item, so it must map that index
 * back into selectableItems. Resource description text sits above the list, with an optional block
 * of extra strings between the two.
 */
package app.sticker.screen

import android.os.Parcelable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.design.R
import app.theme.ButtonColors
import app.theme.PaletteColors.backgroundSecondary as ScreenBackgroundColor
import app.theme.PaletteColors.textSecondary as DescriptionTextColor
import app.theme.TextStyles
import app.ui.component.CheckableItem
import app.ui.component.HtmlText
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.MultiErrorText
import com.linecorp.caldanor.model.DisplayableItem
import kotlinx.collections.immutable.PersistentList

/**
 * An initialSelectedIndex outside selectableItems checks no row but still enables Done, and that
 * index is passed on as it is. Because the saved state is an index, restoring it after the list
 * changes order selects whatever item now sits at that position.
 */
@Composable
fun SingleChoiceScreen(
    titleTextResId: Int,
    descriptionTextResIds: IntArray,
    selectableItems: PersistentList<DisplayableItem<Parcelable>>,
    descriptionStrings: PersistentList<String>?,
    onDoneClick: (Int) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    initialSelectedIndex: Int? = null,
) {
    // The selection survives configuration changes and process recreation.
    var selectedIndex by rememberSaveable { mutableStateOf(initialSelectedIndex) }
    // The top inset padding goes to the Column, while the bottom padding becomes the list's
    // contentPadding, so the last rows can scroll above the bottom inset.
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier.fillMaxSize(),
        topBar = {
            LcsAppBar(
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                modifier = Modifier.fillMaxWidth(),
                backgroundColor = Color.White,
                elevation = 1.dp,
                navigationIcon = { LcsAppBarBackButton(onClick = onBackClick) },
                title = {
                    Text(
                        text = stringResource(titleTextResId),
                        style = TextStyles.appBarTitle,
                    )
                },
                actions = {
                    TextButton(
                        onClick = { selectedIndex?.let(onDoneClick) },
                        enabled = selectedIndex != null,
                        colors = ButtonColors.bottomGreenButtonColors(),
                    ) {
                        // The Done button's enabled flag and its click handler both test
                        // selectedIndex for null, so onDoneClick only ever receives a real index;
                        // for example, tapping the third row and then Done passes 2.
                        Text(text = stringResource(R.string.done))
                    }
                },
            )
        },
        backgroundColor = ScreenBackgroundColor,
    ) { paddings ->
        Column(
            modifier = Modifier
                .padding(top = paddings.calculateTopPadding())
                .fillMaxSize(),
        ) {
            // Each id in descriptionTextResIds is rendered through HtmlText, and the 14.dp bottom
            // padding spaces it from the next block.
            HtmlText(
                textResIds = descriptionTextResIds,
                modifier = Modifier.padding(
                    start = dimensionResource(R.dimen.screen_content_padding),
                    top = dimensionResource(R.dimen.screen_content_padding),
                    end = dimensionResource(R.dimen.screen_content_padding),
                    bottom = 14.dp,
                ),
                color = DescriptionTextColor,
                fontSize = 11.sp,
            )
            // Passing null for descriptionStrings drops this block along with its 14.dp bottom
            // gap.
            if (descriptionStrings != null) {
                MultiErrorText(
                    errorList = descriptionStrings,
                    modifier = Modifier
                        .padding(horizontal = dimensionResource(R.dimen.screen_content_padding))
                        .padding(bottom = 14.dp),
                )
            }
            // lastIndex is read once, outside the lazy item scope; for an empty list it is -1,
            // which matches no row.
            val lastIndex = selectableItems.lastIndex
            // The white list fills the remaining height and pads for the navigation bars on top of
            // the scaffold's bottom padding.
            LazyColumn(
                modifier = Modifier
                    .background(Color.White)
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .fillMaxSize(),
                contentPadding = PaddingValues(bottom = paddings.calculateBottomPadding()),
            ) {
                // Clicking a row replaces the selection, so at most one row is ever checked, and
                // tapping the checked row again leaves it selected with no way to clear it.
                // Setting maxLines to Int.MAX_VALUE lets long names wrap instead of being cut off.
                itemsIndexed(selectableItems) { index, item ->
                    // The last item is drawn without a divider.
                    CheckableItem(
                        itemTitle = item.displayName,
                        checked = selectedIndex == index,
                        onItemClick = { selectedIndex = index },
                        textStyle = TextStyles.gray11Text16,
                        showDivider = index != lastIndex,
                        maxLines = Int.MAX_VALUE,
                    )
                }
            }
        }
    }
}
