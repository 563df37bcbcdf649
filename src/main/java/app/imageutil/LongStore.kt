/*
 * Process-wide mutable holder for one nullable Long, unset until assigned.
 */
package app.imageutil

object LongStore {
  var value: Long? = null
}
