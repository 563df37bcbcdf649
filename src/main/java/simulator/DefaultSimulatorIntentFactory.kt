package simulator

import android.content.Context
import android.content.Intent

import com.linecorp.caldanor.animatedsticker.activity.AnimatedStickerSimulatorActivity
import com.linecorp.caldanor.animatedsticker.model.EncodeInfo
import com.linecorp.caldanor.animatedsticker.model.ProjectOutput
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerMediaSource

/**
 * Builds its Intent through AnimatedStickerSimulatorActivity.newIntent, so the extras and their
 * keys are set by that activity.
 */
internal class DefaultSimulatorIntentFactory : SimulatorIntentFactory {
    override fun createIntent(
        context: Context,
        lanviLio: LanviLio?,
        projectOutput: ProjectOutput,
        stickerMediaSource: StickerMediaSource,
        encodeInfo: EncodeInfo,
        stickerImage: StickerImage?
    ): Intent {
        // The nullable lanviLio and stickerImage are passed on as given.
        return AnimatedStickerSimulatorActivity.newIntent(
            context = context,
            lanviLio = lanviLio,
            projectOutput = projectOutput,
            stickerMediaSource = stickerMediaSource,
            stickerImageToEdit = stickerImage
        )
    }
}
