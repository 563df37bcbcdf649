/*
 * Stores header entries as ints in arrays borrowed from IntArrayPool, reached through one flat
 * index that is split into a chunk number and an offset. Each entry spans six ints, and
 * headersStarts skips any entry whose first int is -1. clear returns every chunk to the pool and
 * empties the list.
 */
package app.http

internal class HeadersData {

    private val chunks: MutableList<IntArray> = mutableListOf()

    val chunkCount: Int
    get() = chunks.size

    fun headersStarts(): Sequence<Int> = sequence {
        var globalStart = 0
        chunks.forEach { chunk ->
            for (i in 0 until chunk.size step ENTRY_SIZE) {
                if (getValueAt(globalStart) != -1) {
                    yield(globalStart)
                }

                globalStart += ENTRY_SIZE
            }
        }
    }

    fun setValueAt(index: Int, value: Int) {
        // With 768 slots per chunk, index 1000 maps to chunk 1, slot 232.
        chunks[index / chunk][index % chunk] = value
    }

    fun getValueAt(index: Int): Int {
        return chunks[index / chunk][index % chunk]
    }

    fun addChunks(subArraysCount: Int) {
        repeat(subArraysCount) {
            chunks += IntArrayPool.borrow()
        }
    }

    fun clear() {
        for (chunk in chunks) {
            // Each chunk goes back to IntArrayPool before the list drops it.
            IntArrayPool.recycle(chunk)
        }

        chunks.clear()
    }

    private companion object {
        private const val ENTRY_SIZE = 6
        private const val chunk = 768
    }
}
