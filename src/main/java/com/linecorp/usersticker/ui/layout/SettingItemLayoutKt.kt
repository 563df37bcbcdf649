/*
 * Builds one settings row inside an Anko view tree. The two public overloads take the title either
 * as a string resource or as a plain string and wrap it in a Context-to-String function, which the
 * private builder calls once the view has a context. The builder chooses the row background from
 * the border type. It then nests a clickable frame around a padded relative layout holding the
 * title, a right icon, an optional extra icon and an optional text or badge description, and
 * stores each child in a field of the SettingItemLayout. The caller's init block runs last, so
 * every stored child is already set when it runs.
 */
package com.linecorp.usersticker.ui.layout

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.linecorp.usersticker.extension.clickable
import com.linecorp.usersticker.settings.R

import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

fun ViewManager.settingItemLayout(
    @StringRes titleResId: Int,
    @DrawableRes iconResId: Int = R.drawable.ic_setting_item_right,
    descriptionType: SettingItemLayout.DescriptionType = SettingItemLayout.DescriptionType.NONE,
    borderType: SettingItemLayout.BorderType = SettingItemLayout.BorderType.NONE,
    showRightIcon: Boolean = true,
    @DrawableRes plusRightIconResId: Int? = null,
    init: SettingItemLayout.() -> Unit = {}
): SettingItemLayout = settingItemLayout(
    { it.getString(titleResId) },
    iconResId, descriptionType, borderType, showRightIcon, plusRightIconResId,
    init
)

/**
 * Unlike the resource overload, this one has no default for borderType, so callers passing a plain
 * string must always choose a border.
 */
fun ViewManager.settingItemLayout(
    title: String,
    @DrawableRes iconResId: Int = R.drawable.ic_setting_item_right,
    descriptionType: SettingItemLayout.DescriptionType = SettingItemLayout.DescriptionType.NONE,
    borderType: SettingItemLayout.BorderType,
    showRightIcon: Boolean = true,
    @DrawableRes plusRightIconResId: Int? = null,
    init: SettingItemLayout.() -> Unit = {}
): SettingItemLayout = settingItemLayout(
    { title },
    iconResId, descriptionType, borderType, showRightIcon, plusRightIconResId,
    init
)

private fun ViewManager.settingItemLayout(
    getTitle: (Context) -> String,
    @DrawableRes iconResId: Int = R.drawable.ic_setting_item_right,
    descriptionType: SettingItemLayout.DescriptionType = SettingItemLayout.DescriptionType.NONE,
    borderType: SettingItemLayout.BorderType,
    showRightIcon: Boolean = true,
    @DrawableRes plusRightIconResId: Int? = null,
    init: SettingItemLayout.() -> Unit = {}
): SettingItemLayout = ankoView({ SettingItemLayout(it) }, theme = 0) {
    // TOP and BOTTOM share the single-border drawable, TOP_BOTTOM has its own, and NONE uses a
    // plain white color instead of a drawable.
    when (borderType) {
        SettingItemLayout.BorderType.TOP_BOTTOM -> setBackgroundResource(R.drawable.bg_setting_item_top_bottom_border)
        SettingItemLayout.BorderType.TOP,
        SettingItemLayout.BorderType.BOTTOM -> setBackgroundResource(R.drawable.bg_setting_item_single_border)
        SettingItemLayout.BorderType.NONE -> backgroundColor = ContextCompat.getColor(context, android.R.color.white)
    }

    frameLayout {
        clickable(true)

        relativeLayout {
            setBackgroundResource(R.drawable.bg_setting_item_content)
            // The same dimension is also used as the left margin of this layout in its frame, so
            // the content is inset by that amount and then padded by it again.
            horizontalPadding = dimen(R.dimen.setting_item_horizontal_padding)

            val title = textView(theme = R.style.SettingItem_Title) {
                // The description's rightOf rule refers to this id, so it must stay set for the
                // text description to sit right of the title.
                id = R.id.setting_item_title
                text = getTitle(context)
            }.lparams {
                centerVertically()
                alignParentLeft()
            }
            titleTextView = title

            val rightIcon = imageView {
                id = R.id.setting_item_right_icon

                // The icon is still created and keeps its id when hidden, but the description only
                // anchors to it when showRightIcon is true.
                if (!showRightIcon) {
                    visibility = View.GONE
                }

                setImageResource(iconResId)
            }.lparams {
                centerVertically()
                alignParentRight()
            }

            // The extra icon exists only when a resource is given, and it starts GONE, so the
            // caller must make it visible through plusRightIconView. It sits 11 dp to the left of
            // the right icon.
            plusRightIconResId?.let { plusIconResId ->
                val plusRightIcon = imageView {
                    setImageResource(plusIconResId)
                    visibility = View.GONE
                }.lparams {
                    rightMargin = rightIcon.dip(11)
                    leftOf(rightIcon)
                    centerVertically()
                }
                plusRightIconView = plusRightIcon
            }

            rightIconView = rightIcon

            // NONE adds nothing, which leaves descriptionLabel and descriptionContainer unassigned
            // for the caller.
            when (descriptionType) {
                // With the right icon shown, the label fills the space between title and icon with
                // 11 dp on each side; without it, the label is pushed to the parent's right edge.
                // The label is created without text.
                SettingItemLayout.DescriptionType.TEXT -> {
                    descriptionLabel = textView(theme = R.style.SettingItem_Description).lparams {
                        centerVertically()
                        if (showRightIcon) {
                            rightMargin = dip(11)
                            leftMargin = dip(11)
                            rightOf(R.id.setting_item_title)
                            leftOf(R.id.setting_item_right_icon)
                        } else {
                            alignParentRight()
                        }
                    }
                }
                // The badge container starts INVISIBLE, so it keeps its place in the layout but
                // shows nothing until the caller changes descriptionContainer's visibility. The
                // label inside has a fixed badge height and a wrapped width.
                SettingItemLayout.DescriptionType.BADGE -> {
                    descriptionContainer = frameLayout {
                        visibility = View.INVISIBLE
                        background = ContextCompat.getDrawable(context, R.drawable.bg_setting_item_badge)
                        descriptionLabel = textView(theme = R.style.SettingItem_Badge)
                            .lparams(wrapContent, dimen(R.dimen.setting_item_badge_height))
                    }.lparams {
                        centerVertically()
                        if (showRightIcon) {
                            rightMargin = dip(11)
                            leftOf(R.id.setting_item_right_icon)
                        } else {
                            alignParentRight()
                        }
                    }
                }
                else -> Unit
            }
        }.lparams(matchParent, matchParent) {
            // This margin shifts the padded content right inside the clickable frame, as described
            // at the padding above.
            leftMargin = dimen(R.dimen.setting_item_horizontal_padding)
        }
    }.lparams(matchParent, matchParent)

    // Runs after every child field is assigned, so the block can change titleTextView,
    // rightIconView or the description views.
    init()
}
