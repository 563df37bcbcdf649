package app.http

import io.ktor.http.Headers
import io.ktor.http.cio.HttpHeadersMap

internal class ParsedHeaders(
    private val headers: HttpHeadersMap
) : Headers {
    /**
     * Set of header names.
     */
    private val names: Set<String> by lazy(LazyThreadSafetyMode.NONE) {
        // Keeps header order and lists a repeated name once.
        LinkedHashSet<String>(headers.size).also { result ->
            headers.offsets().forEach { headerOffset ->
                result.add(headers.nameAtOffset(headerOffset).toString())
            }
        }
    }

    override fun names(): Set<String> = names

    // All values of the header, or null when it is absent.
    override fun getAll(name: String): List<String>? {
        val list = headers.getAll(name).map { it.toString() }.toList()
        // Absence and zero values are both reported as null.
        return if (list.isEmpty()) null
        else list
    }

    // First value of the header.
    override fun get(name: String): String? {
        return headers[name]?.toString()
    }

    // One entry per header line.
    override fun entries(): Set<Map.Entry<String, List<String>>> {
        // A repeated name yields one entry per line; HeaderEntry keeps identity equality, so toSet
        // keeps them all.
        return headers.offsets().map {
            HeaderEntry(it)
        }.toSet()
    }

    // Header names are case-insensitive.
    override val caseInsensitiveName: Boolean = true

    override fun isEmpty(): Boolean = headers.size == 0

    private inner class HeaderEntry(
        private val offset: Int
    ) : Map.Entry<String, List<String>> {
        override val key: String
            get() = headers.nameAtOffset(offset).toString()

        override val value: List<String>
            get() = listOf(headers.valueAtOffset(offset).toString())
    }
}
