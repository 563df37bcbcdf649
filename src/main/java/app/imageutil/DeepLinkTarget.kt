/*
 * Lists deep-link destinations; each entry builds both a custom-scheme and an app-link pattern
 * from the same base and sub-pattern.
 */
package app.imageutil

enum class DeepLinkTarget(
  pathPatternBase: String,
  pathPattern: String?,
  val customSchemeDeepLinkUriPattern: CustomSchemeDeepLinkUriPattern =
    CustomSchemeDeepLinkUriPattern(pathPatternBase, pathPattern),
  val appLinkUriPattern: AppLinkUriPattern = AppLinkUriPattern(pathPatternBase, pathPattern)
) {
  STICKER_GROUP_LIST("folder", null),
  NEW_STICKER_LIST("folder", "new"),
  /**
   * In UriMatcher "#" matches one numeric path segment.
   */
  EXISTING_STICKER_LIST("folder", "#"),
  SUBMITTED_STICKER_PACKAGE_LIST("submittedlist", null),
  SELECT_FILE_VIDEO("selectfile", "video"),
  IMPORT_STICKER_LIST("import", null)
}
