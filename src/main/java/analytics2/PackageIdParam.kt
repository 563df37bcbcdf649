/*
 * Event parameter keyed "package_id", giving the numeric id as decimal text.
 */
package analytics2

class PackageIdParam(
    private val packageId: Long,
) : EventParam {
    override val key = "package_id"

    override val value: String
        get() = packageId.toString()
}
