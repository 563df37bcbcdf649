package app.http

import io.ktor.utils.io.pool.DefaultPool

/**
 * Recycles the int arrays that HeadersData keeps its header entries in: each one holds 768
 * values, HeadersData's chunk size.
 */
internal object IntArrayPool : DefaultPool<IntArray>(1000) {
    override fun produceInstance(): IntArray = IntArray(768)
}
