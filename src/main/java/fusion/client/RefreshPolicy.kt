/*
 * Token refresh choice; ClientConfig defaults to Auto, and the other value is Never.
 */
package fusion.client

enum class RefreshPolicy {
    Auto, Never
}
