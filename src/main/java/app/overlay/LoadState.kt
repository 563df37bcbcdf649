/*
 * Four load states, from initial through loading to error or success.
 */
package app.overlay

enum class LoadState {
    Init,
    Loading,
    Error,
    Success
}
