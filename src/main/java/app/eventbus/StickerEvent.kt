/*
 * Models sticker events as a closed hierarchy. The four payload-free states are singletons that
 * compare by identity. Every other case is a data class carrying exactly one payload, so a `when`
 * over StickerEvent can be exhaustive without an else branch.
 */
package app.eventbus

import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.network.response.ErrorResponse

sealed class StickerEvent {
  object Idle : StickerEvent()
  object Reset : StickerEvent()
  object Refreshing : StickerEvent()
  object Loaded : StickerEvent()
  data class LanviLioCreated(
    val lanviLio: LanviLio
  ) : StickerEvent()
  data class LanviLioUpdated(
    val lanviLio: LanviLio
  ) : StickerEvent()
  data class LanviLioDeleted(
    val lanviLio: LanviLio
  ) : StickerEvent()
  /**
   * The three debug events carry a whole list of LanviLio items, where the matching single events
   * carry one.
   */
  data class StickerGroupsCreatedForDebug(
    val stickerGroups: List<LanviLio>
  ) : StickerEvent()
  data class StickerGroupsUpdatedForDebug(
    val stickerGroups: List<LanviLio>
  ) : StickerEvent()
  data class StickerGroupsDeletedForDebug(
    val stickerGroups: List<LanviLio>
  ) : StickerEvent()
  data class StickerImageCreated(
    val stickerImage: StickerImage
  ) : StickerEvent()
  data class StickerImageUpdated(
    val stickerImage: StickerImage
  ) : StickerEvent()
  data class StickerImageDeleted(
    val stickerImage: StickerImage
  ) : StickerEvent()
  data class StickerValidationError(
    val errorResponse: ErrorResponse
  ) : StickerEvent()
  /**
   * The flag is private, so receivers cannot read it. As a data-class constructor property it
   * still takes part in equals, hashCode and toString.
   */
  data class StickerPackageRequested(
    private val isAnimatedPackageSubmitted: Boolean
  ) : StickerEvent()
  data class StickerPackageUpdated(
    val stickerPackage: StickerPackage
  ) : StickerEvent()
}
