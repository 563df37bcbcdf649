/*
 * Wraps two pieces of editor SDK state taken from a settings holder: a ConfigMap of FontAsset and
 * the UiConfigText. Methods that take a CreatorsStudioFontConfig pass its font asset to that map,
 * and the list methods read or replace the font lists in the UiConfigText. Both fields are fetched
 * once at construction, so every call works on the same two objects.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.CreatorsStudioFontConfig
import com.linecorp.caldanor.model.FontConfig
import com.linecorp.caldanor.model.PesdkFontConfig
import com.linecorp.caldanor.ui.imgly.getDefaultFontPack
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

class PesdkFontUtil(
    settingsHolder: SettingsHolderInterface
) {

    private val pesdkFontAssetMap: ConfigMap<FontAsset> =
        settingsHolder.N1(AssetConfig::class.java).Y(FontAsset::class.java)
    private val pesdkTextUiConfig: UiConfigText = settingsHolder.N1(UiConfigText::class.java)

    fun addCreatorsStudioFontAssetToPesdk(fontConfig: CreatorsStudioFontConfig) {
        pesdkFontAssetMap.g(
            fontConfig.pesdkFontConfigContainer.fontAsset
        )
    }

    fun getPesdkFontConfigs(): List<PesdkFontConfig> = buildList {
        for (item in getDefaultFontPack()) {
            // Assets are matched to pack items by comparing e() with n(). Items with no match are
            // skipped, so a pack of five items with three matches yields three configs, in pack
            // order.
            val fontAsset = pesdkFontAssetMap.firstOrNull { fontAsset -> fontAsset.e() == item.n() }
                ?: continue
            add(PesdkFontConfig(item, fontAsset))
        }
    }

    fun getPesdkFontItemList(): DataSourceIdItemList<FontItem> =
        pesdkTextUiConfig.fontList

    fun getPesdkFontPreviewItemList(): DataSourceIdItemList<FontPreviewItem> =
        pesdkTextUiConfig.fontPreviewList

    fun removeAllCreatorsStudioFontAssetsFromPesdk() {
        pesdkFontAssetMap
            .toList()
            .filter {
                it.e().startsWith("CS_")
            }
            .forEach {
                pesdkFontAssetMap.p(it)
            }
    }

    fun removeCreatorsStudioFontAssetFromPesdk(fontConfig: CreatorsStudioFontConfig) {
        val fontAsset = pesdkFontAssetMap.i(
            fontConfig.pesdkFontConfigContainer.fontAsset.e()
        )
        // i may return null, and in that case the map is left untouched.
        if (fontAsset != null) {
            pesdkFontAssetMap.p(fontAsset)
        }
    }

    fun updatePesdkFontItemConfigs(fontConfigs: List<FontConfig>) {
        val fontItems = fontConfigs.map {
            it.pesdkFontConfigContainer.fontItem
        }
        pesdkTextUiConfig.replaceFontList(fontItems)
    }
}
