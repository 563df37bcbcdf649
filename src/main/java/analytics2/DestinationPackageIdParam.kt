/*
 * Sends the destination package id, a Long, as decimal text under "destination_package_id".
 */
package analytics2

class DestinationPackageIdParam(
    private val destinationPackageId: Long,
) : EventParam {
    override val key: String = "destination_package_id"
    override val value: String = destinationPackageId.toString()
}
