/*
 * Event parameter keyed "service_referrer", passing the referrer string through unchanged.
 */
package analytics2

class ServiceReferrerParam(
    private val serviceReferrer: String,
) : EventParam {
    override val key = "service_referrer"

    override val value: String
        get() = serviceReferrer
}
