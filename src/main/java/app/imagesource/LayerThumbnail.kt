/*
 * Pairs a layer id with thumbnail data of any type. Equality and hashing use both values; null
 * data hashes as 0, and data equality relies on that object's own equals.
 */
package app.imagesource

class LayerThumbnail(val layerId: String, val data: Any?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerThumbnail) return false

        if (layerId != other.layerId) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = layerId.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LayerThumbnail(layerId=$layerId, data=$data)"
    }
}
