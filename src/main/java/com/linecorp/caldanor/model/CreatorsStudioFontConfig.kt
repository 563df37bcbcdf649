/*
 * Turns a Font and its file path into the PESDK font container that FontConfig exposes.
 */
package com.linecorp.caldanor.model

class CreatorsStudioFontConfig(
    val font: Font,
    fontFilePath: String
) : FontConfig {

    /**
     * Built once at construction, so a font id of 7 gives item and asset id "CS_7".
     */
    override val pesdkFontConfigContainer =
        PesdkFontConfigContainer(
            "$CREATORS_STUDIO_PESDK_FONT_ID_PREFIX${font.id}",
            font.name,
            fontFilePath
        )

    companion object {
        const val CREATORS_STUDIO_PESDK_FONT_ID_PREFIX = "CS_"
    }

}
