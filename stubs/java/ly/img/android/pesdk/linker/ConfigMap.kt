// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.linker

import ly.img.android.pesdk.backend.model.config.AbstractAsset

/** The assets of one type, by id, in the order they were added. */
class ConfigMap<T : AbstractAsset>(val type: Class<T>) : Iterable<T> {
    private val map = LinkedHashMap<String, T>()
    fun g(asset: T) { map[asset.id] = asset }
    fun i(id: String?): T? = map[id]
    fun p(asset: T) { map.remove(asset.id) }
    override fun iterator() = map.values.toList().iterator()
}
