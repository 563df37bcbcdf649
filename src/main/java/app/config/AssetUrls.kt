/*
 * Turns an asset name into a file URL under the Android asset folder.
 */
package app.config

object AssetUrls {
    fun toAssetUrl(assetName: String): String {
        return "file:///android_asset/$assetName"
    }
}
