/*
 * Ties one confirmation resource to a shared SnapshotStateMap so that a Boolean callback stores
 * that resource's checked state in the map.
 */
package caldanor.compose.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.linecorp.caldanor.model.PortraitRightConfirmationItemResource

internal class CheckChangeListener(
    private val checkMap: SnapshotStateMap<PortraitRightConfirmationItemResource, Boolean>,
    private val resource: PortraitRightConfirmationItemResource
) : (Boolean) -> Unit {
    /**
     * The put replaces any earlier value for this resource.
     */
    fun update(check: Boolean) {
        checkMap.put(resource, check)
    }

    override fun invoke(check: Boolean) {
        update(check)
    }
}
