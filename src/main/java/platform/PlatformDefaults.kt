/*
 * Reports Android as the platform on every call.
 */
package platform

fun defaultPlatform(): Platform = Platform.Android
