package app.http

import nv.p
import app.http.n_2

internal class ParsedHeaders(
    private val headers: n_2
) : p {
    /**
     * Set of header names.
     */
    private val names: Set<String> by lazy(LazyThreadSafetyMode.NONE) {
        // Keeps header order and lists a repeated name once.
        LinkedHashSet<String>(headers.f()).also { result ->
            headers.i().forEach { headerOffset ->
                result.add(headers.h(headerOffset).toString())
            }
        }
    }

    override fun names(): Set<String> = names

    // All values of the header, or null when it is absent.
    override fun c(name: String): List<String>? {
        val list = headers.e(name).map { it.toString() }.toList()
        // Absence and zero values are both reported as null.
        return if (list.isEmpty()) null
        else list
    }

    // First value of the header.
    override fun d(name: String): String? {
        return headers.d(name)?.toString()
    }

    // One entry per header line.
    override fun a(): Set<Map.Entry<String, List<String>>> {
        // A repeated name yields one entry per line; HeaderEntry keeps identity equality, so toSet
        // keeps them all.
        return headers.i().map {
            HeaderEntry(it)
        }.toSet()
    }

    // Header names are case-insensitive.
    override fun b(): Boolean = true

    private inner class HeaderEntry(
        private val offset: Int
    ) : Map.Entry<String, List<String>> {
        override val key: String
            get() = headers.h(offset).toString()

        override val value: List<String>
            get() = listOf(headers.n(offset).toString())
    }
}
