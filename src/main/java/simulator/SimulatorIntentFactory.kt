package simulator

import android.content.Context
import android.content.Intent

import com.linecorp.caldanor.animatedsticker.model.EncodeInfo
import com.linecorp.caldanor.animatedsticker.model.ProjectOutput
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerMediaSource

/**
 * Builds the Intent for the simulator screen. lanviLio and stickerImage may be null; the other
 * arguments are required.
 */
interface SimulatorIntentFactory {
    fun createIntent(
        context: Context,
        lanviLio: LanviLio?,
        projectOutput: ProjectOutput,
        stickerMediaSource: StickerMediaSource,
        encodeInfo: EncodeInfo,
        stickerImage: StickerImage?
    ): Intent
}
