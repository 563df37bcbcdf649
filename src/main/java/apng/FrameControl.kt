package apng

/** A frame control (`fcTL`) defines the [width] and [height] of a frame, its delay between frames
 * ([delayNum] / [delayDen]), and how the frame will be disposed – see [DisposeOp]. The last field specifies how
 * the frame should be blended with the existing canvas – see [BlendOp].
 */
class FrameControl(
    val sequenceNo: Int,
    val width: Int,
    val height: Int,
    val xOffset: Int = 0,
    val yOffset: Int = 0,
    val delayNum: Short,
    val delayDen: Short,
    val disposeOp: DisposeOp = DisposeOp.Previous,
    val blendOp: BlendOp = BlendOp.Source
) {
    /** The delay in milliseconds; a denominator of 0 means 1/100 s (APNG). */
    val delayMs: Int
        get() = delayNum * 1000 / (if (delayDen.toInt() == 0) 100 else delayDen.toInt())

    /**
     * All nine fields take part, so two controls that differ only in sequenceNo are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FrameControl) return false
        if (sequenceNo != other.sequenceNo) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (xOffset != other.xOffset) return false
        if (yOffset != other.yOffset) return false
        if (delayNum != other.delayNum) return false
        if (delayDen != other.delayDen) return false
        if (disposeOp != other.disposeOp) return false
        if (blendOp != other.blendOp) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal controls hash equally; the Short delays widen to
     * Int before mixing.
     */
    override fun hashCode(): Int {
        // Int overflow in the multiply-add chain wraps silently, which only changes the hash
        // value.
        var result = sequenceNo
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + xOffset
        result = 31 * result + yOffset
        result = 31 * result + delayNum
        result = 31 * result + delayDen
        result = 31 * result + disposeOp.hashCode()
        result = 31 * result + blendOp.hashCode()
        return result
    }

    override fun toString(): String {
        return "FrameControl(sequenceNo=$sequenceNo, width=$width, height=$height, xOffset=$xOffset, yOffset=$yOffset, " +
                "delayNum=$delayNum, delayDen=$delayDen, disposeOp=$disposeOp, blendOp=$blendOp)"
    }
}
