/*
 * Defines item-level tracking events as a sealed hierarchy in which each concrete subclass fixes
 * screen, item, action and key, and callers supply only name. The empty outer classes such as
 * Banner or Font just group related subclasses. Each event turns into two payloads: a Firebase
 * bundle and a map for the LINE tracking service. Both are built lazily on first access and cached
 * on that instance, so later reads reuse the same objects.
 */
package com.linecorp.caldanor.model.tracking

import android.os.Bundle

/**
 * The key is a label for the value in name, such as frame or font, and is used only in the LINE
 * tracking map.
 */
sealed class ItemEvent(
    val screen: String,
    val item: String,
    val action: String,
    val key: String,
    val name: String,
) {

    /**
     * These holder classes do not extend ItemEvent, so only their nested classes are events.
     */
    class Banner {
        class Open(name: String) : ItemEvent("home", "banner", "open", "url", name)
    }

    class Campaign {
        class CampaignParticipation(name: String) :
            ItemEvent("package", "campaign", "campaignParticipation", "campaignId", name)
    }

    class Preview {
        class Save(name: String) : ItemEvent("Preview", "preview", "save", "stickerCount", name)
    }

    class AnimatedPreview {
        class Save(name: String) :
            ItemEvent("animatedPreview", "animatedPreview", "save", "stickerCount", name)
    }

    class AnimatedDecosticker {
        class Tap(name: String) :
            ItemEvent("animatedDecosticker", "animatedDecosticker", "tap", "sticker", name)
    }

    class AnimatedObdenex {
        class Tap(name: String) :
            ItemEvent("animatedObdenex", "animatedObdenex", "tap", "frame", name)
    }

    class AnimatedFont {
        class Tap(name: String) :
            ItemEvent("animatedFont", "animatedFont", "tap", "font", name)
    }

    class DecoSticker {
        class Sticker(name: String) :
            ItemEvent("decoSticker", "decoSticker", "sticker", "sticker", name)

        class Select(name: String) :
            ItemEvent("decoSticker", "decoSticker", "select", "decoStickerCategoryId", name)
    }

    class ImglyFilter {
        class Filter(name: String) : ItemEvent("imglyFilter", "imglyFilter", "filter", "filter", name)
    }

    class ObdeNex {
        class Download(name: String) : ItemEvent("obdeNex", "obdeNex", "download", "frame", name)
        class DownloadCancel(name: String) :
            ItemEvent("obdeNex", "obdeNex", "downloadCancel", "frame", name)

        class FaceDetect(name: String) :
            ItemEvent("obdeNex", "obdeNex", "faceDetect", "face", name)

        class Delete(name: String) : ItemEvent("obdeNex", "obdeNex", "delete", "frame", name)
        class DeleteCancel(name: String) :
            ItemEvent("obdeNex", "obdeNex", "deleteCancel", "frame", name)

        class Redownload(name: String) :
            ItemEvent("obdeNex", "obdeNex", "redownload", "frame", name)

        class RedownloadCancel(name: String) :
            ItemEvent("obdeNex", "obdeNex", "redownloadCancel", "frame", name)
    }

    class Font {
        class Download(name: String) : ItemEvent("font", "font", "download", "font", name)
        class DownloadCancel(name: String) :
            ItemEvent("font", "font", "downloadCancel", "font", name)

        class Delete(name: String) : ItemEvent("font", "font", "delete", "font", name)
        class DeleteCancel(name: String) :
            ItemEvent("font", "font", "deleteCancel", "font", name)

        class Redownload(name: String) :
            ItemEvent("font", "font", "redownload", "font", name)

        class RedownloadCancel(name: String) :
            ItemEvent("font", "font", "redownloadCancel", "font", name)
    }

    /**
     * The bundle carries only item, action and name under the event name item; screen and key are
     * left out.
     */
    val firebaseAnalyticsParam: FirebaseAnalyticsParam by lazy {
        val bundle = Bundle().apply {
            putString("item", item)
            putString("action", action)
            putString("name", name)
        }
        FirebaseAnalyticsParam("item", bundle)
    }

    /**
     * The per-subclass key becomes a map key holding name. For example, ObdeNex.Download("x")
     * gives {screen=obdeNex, clickTarget=download, frame=x}.
     */
    val lineTrackingServiceParam: LineTrackingServiceParam by lazy {
        // Every item event shares this event name, and the map's keys tell the events apart.
        LineTrackingServiceParam("linecreatorsstudio.creatorsstudio.click",
            HashMap<String, String>().apply {
                this["screen"] = screen
                this["clickTarget"] = action
                // Written last, so a key equal to screen or clickTarget would overwrite those
                // entries; none of the keys shown here are either.
                this[key] = name
            })
    }

}
