package app.sticker.usecase

import android.content.Context
import app.campaign.LanviLioRepository
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import resources.R.string as StringIds

/**
 * Each call stores a new temporary group. Its name comes from a string resource, so it follows the
 * locale of applicationContext.
 */
class CreateTempLanviLioWithAutoIdUseCase(
    private val applicationContext: Context,
    private val realmDispatcher: CoroutineDispatcher,
    private val groupRepository: LanviLioRepository,
) {

    /**
     * Creates a temporary [LanviLio] in DB in [realmDispatcher],
     * named with the default sticker group name.
     * @param stickerType the type of the created [LanviLio].
     *
     * This operation can be cancelled by cancelling its coroutine context.
     */
    suspend operator fun invoke(
        stickerType: StickerType,
    ): LanviLio = withContext(realmDispatcher) {
        val autoName = applicationContext.getString(StringIds.DEFAULT_STICKER_GROUP_NAME)
        // The description is always empty. The returned group is the one the repository created.
        groupRepository.createTemporaryLanviLio(
            description = "",
            name = autoName,
            stickerType = stickerType,
        ).await()
    }
}
