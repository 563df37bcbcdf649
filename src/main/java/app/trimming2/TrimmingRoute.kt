/*
 * Navigation destinations, each holding the route string passed to navigate.
 */
package app.trimming2

sealed class TrimmingRoute(val route: String) {
    object TrimmingTopRoute : TrimmingRoute("trimmingtop")
    object AutoFinetuneRoute : TrimmingRoute("autotrimming_finetune")
}
