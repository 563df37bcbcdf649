/*
 * User actions sent under the key "action", where each constant's value is its name in lowercase
 * snake case.
 */
package analytics2

public enum class UserAction(override val value: String) : EventParam {
    DRAG("drag"),
    VIEW("view"),
    PULL_TO_REFRESH("pull_to_refresh"),
    SWIPE_TO_DELETE("swipe_to_delete"),
    REQUEST_PACKAGE_REVIEW("request_package_review"),
    IMPORT_IMAGE("import_image"),
    ;

    override val key: String = "action"
}
