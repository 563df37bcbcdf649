/*
 * Declares a singleton object with no members and no supertype.
 */
package app.http.content

object EmptyContent
