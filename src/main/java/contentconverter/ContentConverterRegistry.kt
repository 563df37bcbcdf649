/*
 * Collects converter registrations, each pairing a converter with the content type to send and a
 * matcher for incoming types. a chooses the matcher and hands off to register, which configures
 * the converter and then appends it.
 */
package contentconverter

import kotlin.reflect.KClass
import nv.g_2
import nv.h_2
import zv.b_2
import zv.d_2

class ContentConverterRegistry : b_2 {

    /**
     * Built once per instance, as a set, so a type present in both helper results is kept only
     * once.
     */
    val supportedTypes: MutableSet<KClass<*>> =
        (defaultSupportedTypes() + extraSupportedTypes()).toMutableSet()

    // Matches any content type that matches the given pattern
    private fun matcherFor(pattern: g_2): h_2 = object : h_2 {
        // Calls g on the incoming type, with the registered pattern as the argument.
        override fun a(contentType: g_2): Boolean {
            return contentType.g(pattern)
        }
    }

    class ConverterRegistration(
        val converter: d_2,
        val contentTypeToSend: g_2,
        val contentTypeMatcher: h_2
    )

    val registrations: MutableList<ConverterRegistration> = mutableListOf()
    var defaultQuality: Double? = null
        private set

    override fun <T : d_2> a(
        contentType: g_2,
        converter: T,
        configuration: T.() -> Unit
    ) {
        // When contentType.g(g_2.a_2.a.b()) holds, the shared AnyContentType is used; otherwise a
        // new matcher is built around contentType.
        val contentTypeMatcher = if (contentType.g(g_2.a_2.a.b())) {
            AnyContentType
        } else {
            matcherFor(contentType)
        }
        register(contentType, converter, contentTypeMatcher, configuration)
    }

    fun <T : d_2> register(
        contentTypeToSend: g_2,
        converter: T,
        contentTypeMatcher: h_2,
        configuration: T.() -> Unit
    ) {
        // Configuration runs before storing, so if it throws, nothing is added.
        converter.configuration()
        registrations.add(
            ConverterRegistration(
                converter,
                contentTypeToSend,
                contentTypeMatcher
            )
        )
    }

}
