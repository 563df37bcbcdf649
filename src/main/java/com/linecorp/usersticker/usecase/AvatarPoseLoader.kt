package com.linecorp.usersticker.usecase

import android.net.Uri
import com.linecorp.caldanor.model.AvatarPose
import com.linecorp.caldanor.network.service.CaldaNorService
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.usersticker.exception.resultOrThrow
import com.linecorp.usersticker.file.AvatarPoseFileManager
import com.linecorp.usersticker.network.request.RequestBodyForGetAvatarPosePreview
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext

/**
 * Lists the poses an avatar can take: the pose stickers of the avatar server, each with a preview of
 * the avatar in that pose, kept as a file of the avatar's (see [AvatarPoseFileManager]).
 */
class AvatarPoseLoader(
    private val caldaNorService: CaldaNorService,
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val avatarPoseFileManager: AvatarPoseFileManager,
    private val ioDispatcher: CoroutineDispatcher,
) {
    suspend operator fun invoke(avatarId: String): List<AvatarPose> = withContext(ioDispatcher) {
        val meta = caldaNorService.getAvatarPoseImgMeta().await().resultOrThrow()
        meta.stickerIds.mapIndexed { index, stickerId ->
            val body = RequestBodyForGetAvatarPosePreview(avatarId, meta.packageId, meta.stickerVersion, stickerId)
            val preview = requireNotNull(caldaNorService.getAvatarPosePreview(body).await().resultOrThrow().previewMeta)
            val bytes = suspendableCaldaNorService.getImage(preview.previewUrl).bytes()
            val file = avatarPoseFileManager.savePosePreview(avatarId, stickerId, bytes)
            AvatarPose(avatarId, meta.packageId, meta.stickerVersion, stickerId, Uri.fromFile(file).toString(), index)
        }
    }
}
