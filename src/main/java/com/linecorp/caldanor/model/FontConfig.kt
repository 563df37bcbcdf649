/*
 * Shared contract for font sources that supply a PESDK font container.
 */
package com.linecorp.caldanor.model

interface FontConfig {

    val pesdkFontConfigContainer: PesdkFontConfigContainer

}
