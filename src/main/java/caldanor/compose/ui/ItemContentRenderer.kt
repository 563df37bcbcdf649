/*
 * Renders one row of a lazy list of confirmation resources as a PortraitRightsCheckItem, taking
 * the checked state from checkMap and giving the row a CheckChangeListener that writes back into
 * the same map. The renderer works through a Composer by hand: it folds the incoming changed bits
 * into dirty, either renders the row or calls composer.I(), and reuses a stored listener unless a
 * new one must be made.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.linecorp.caldanor.model.PortraitRightConfirmationItemResource

class ItemContentRenderer(
    private val items: List<PortraitRightConfirmationItemResource>,
    private val checkMap: SnapshotStateMap<PortraitRightConfirmationItemResource, Boolean>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    fun renderItem(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty: Int
        // If bits 1 and 2 of changed are both clear, dirty becomes changed with 4 or 2 added,
        // depending on composer.U(itemScope).
        if ((changed and 6) == 0) {
            dirty = (if (composer.U(itemScope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // The same is done for bits 16 and 32 with composer.c(index). For example, with changed =
        // 0 and both tests false, dirty is 2 and then 18.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.c(index)) 32 else 16)
        }
        // The first argument is false only when dirty has bits 2, 16 and 128 set and bit 1 clear.
        // With dirty = 18, 18 and 0x93 is 18, which is not 146, so it is true.
        if (composer.n((dirty and 0x93) != 146, dirty and 1)) {
            if (ComposerKt.P()) {
                ComposerKt.Y(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The index must be within items, or the lookup throws.
            val resource: PortraitRightConfirmationItemResource = items[index]
            composer.V(185456731)
            val titleTextRes = resource.titleTextRes
            val bodyTextRes = resource.bodyTextRes
            val modifier = PaddingKt.r(SizeKt.h(Modifier.a_5, 0f, 1, null), 0f, 0f, 0f, Dp.k(1f), 7, null)
            // A resource missing from checkMap shows as unchecked.
            val checked = checkMap.getOrDefault(resource, false)
            val invalid = composer.U(checkMap) or composer.U(resource)
            var onCheckChange = composer.A()
            // A new listener is made and passed to composer.r when either composer.U test is true
            // or when composer.A() returns the same value as Composer.a.a(). Otherwise the object
            // from composer.A() is reused.
            if (invalid || onCheckChange == Composer.a.a()) {
                onCheckChange = CheckChangeListener(checkMap, resource)
                composer.r(onCheckChange)
            }
            @Suppress("UNCHECKED_CAST")
            PortraitRightsCheckItem(
                titleTextRes, bodyTextRes, checked, modifier,
                onCheckChange as (Boolean) -> Unit, composer, 3072, 0
            )
            composer.N()
            if (ComposerKt.P()) {
                ComposerKt.X()
            }
        } else {
            composer.I()
        }
    }

    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        renderItem(itemScope, index, composer, changed)
    }
}
