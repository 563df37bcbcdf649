package app.sticker.tempfile

import android.content.Context
import app.imageutil.createFolder
import com.bumptech.glide.Glide
import com.linecorp.caldanor.model.Campaign
import okio.buffer
import okio.sink
import java.io.File

/**
 * A class to manage campaign frame files.
 *
 * @property context The context of the app.
 * @property root The root path under which the campaign folder is created.
 */
open class CampaignFrameStore(
    private val context: Context,
    private val root: String
) {

    private val campaignRoot = root + "/campaign"

    /**
     * A function to get the path of the campaign folder for the given campaign id.
     *
     * @param campaignId The id of the campaign.
     * @return The path of the campaign folder.
     */
    private fun campaignFolder(campaignId: Long) = "$campaignRoot/$campaignId"

    /**
     * A function to create the campaign root folder and the folder for the given campaign id.
     *
     * @param campaignId The id of the campaign.
     */
    private fun prepareCampaignFolder(campaignId: Long) {
        createFolder(campaignRoot)
        createFolder(campaignFolder(campaignId))
    }

    /**
     * A function to download a frame image from the given [Campaign].
     *
     * @param campaign The campaign object.
     * @return The path of the downloaded frame image, or null if the campaign has no frame image url.
     * @throws IOException if the file operation fails.
     */
    open fun downloadFrame(campaign: Campaign): String? {
        // A campaign without a frame image url returns null and makes no request and creates no
        // folder.
        return campaign.frameImageUrl?.let { url ->
            val imageFile = Glide.with(context).asFile().load(url).submit().get()
            prepareCampaignFolder(campaign.id)
            val file = File(campaignFolder(campaign.id), FrameFile.FRAME.fileName)
            // createNewFile returns false when frame.png already exists. In that case the old file
            // is kept as it is and its path is still returned, so a new image for the same
            // campaign is written only after deleteCampaign.
            val fileCreated = file.createNewFile()
            if (fileCreated) {
                try {
                    file.sink().buffer().use { bufferedSink ->
                        bufferedSink.write(imageFile.readBytes())
                    }
                } catch (e: Exception) {
                    file.delete()
                    throw e
                }
            }
            file.path
        }
    }

    /**
     * A function to delete the campaign folder and all its files for the given campaign id.
     *
     * @param campaignId The id of the campaign.
     */
    open fun deleteCampaign(campaignId: Long) {
        val campaignFolder = File(campaignFolder(campaignId))
        if (campaignFolder.exists()) {
            campaignFolder.deleteRecursively()
        }
    }

    enum class FrameFile(val fileName: String) {
        FRAME("frame.png")
    }
}
