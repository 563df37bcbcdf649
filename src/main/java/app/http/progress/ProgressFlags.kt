/*
 * Two flags that other code can read but only this class can set.
 */
package app.http.progress

class ProgressFlags {
    var enabled: Boolean = true
        private set
    var completed: Boolean = false
        private set
}
