/*
 * Event parameter keyed "package_name", passing the package name through unchanged.
 */
package analytics2

class PackageNameParam(
    private val packageName: String,
) : EventParam {
    override val key = "package_name"

    override val value: String
        get() = packageName
}
