/*
 * Describes every tracked screen view as a fixed set of singleton events, each carrying one screen
 * name. Both tracking payloads are derived from that name: a Bundle for FirebaseAnalyticsParam and
 * a string map for LineTrackingServiceParam. Callers read whichever property their backend needs,
 * so both always report the same screen value.
 */
package com.linecorp.caldanor.model.tracking

import android.os.Bundle

/**
 * Sealed, so only the objects declared below can exist as screen events.
 */
sealed class ViewEvent(val screen: String) {

    /**
     * Built on first read by a synchronized lazy and then cached, so each object creates at most
     * one Bundle per process.
     */
    val firebaseAnalyticsParam: FirebaseAnalyticsParam by lazy {
        FirebaseAnalyticsParam("screen", Bundle().apply {
            putString("screen", screen)
        })
    }

    val lineTrackingServiceParam: LineTrackingServiceParam by lazy {
        // Same screen value as the Bundle, but as a plain map; it is also built once and reused on
        // later reads.
        LineTrackingServiceParam("linecreatorsstudio.creatorsstudio.screenview", HashMap<String, String>().apply {
            put("screen", screen)
        })
    }

    /**
     * The constructor string becomes the "screen" value in both payloads, so AnimatedPackage
     * reports "animatedPackage" to each backend.
     */
    object AnimatedPackage : ViewEvent("animatedPackage")

    object AnimatedDetailSettings : ViewEvent("animatedDetailSettings")

    object AnimatedSelectFile : ViewEvent("animatedSelectFile")

    object AnimatedContentsErrorDialog : ViewEvent("animatedContentsErrorDialog")

    object AnimatedSaveErrorDialog : ViewEvent("animatedSaveErrorDialog")

    object AnimatedSizeOverErrorDialog : ViewEvent("animatedSizeOverErrorDialog")

    object AnimatedEditorTop : ViewEvent("animatedEditorTop")

    object AnimatedFont : ViewEvent("animatedFont")

    object AnimatedObdenex : ViewEvent("animatedObdenex")

    object AnimatedTemplate : ViewEvent("animatedTemplate")

    object AnimatedSelectScene : ViewEvent("animatedSelectScene")

    object AnimatedVideo : ViewEvent("animatedVideo")

    object AnimatedDecosticker : ViewEvent("animatedDecosticker")

    object Home : ViewEvent("home")

    object Mainimage : ViewEvent("mainimage")

    object Template : ViewEvent("template")

    object Imgly : ViewEvent("imgly")

    object ImglyText : ViewEvent("imglyText")

    object ImglyFilter : ViewEvent("imglyFilter")

    object ImglyBrush : ViewEvent("imglyBrush")

    object ImglyAdjustment : ViewEvent("imglyAdjustment")

    object Eraser : ViewEvent("eraser")

    object Request : ViewEvent("request")

    object Confirm : ViewEvent("confirm")

    object Trace : ViewEvent("trace")

    object Regrabcut : ViewEvent("regrabcut")

    object Grabcut : ViewEvent("grabcut")

    object TrimmingTop : ViewEvent("trimmingTop")

    object Font : ViewEvent("font")

    object Obdenex : ViewEvent("obdenex")

    object Decosticker : ViewEvent("decosticker")

    object Illust : ViewEvent("illust")

    object SelectStickers : ViewEvent("selectStickers")

    object PackagePreview : ViewEvent("packagePreview")

    object Settings : ViewEvent("settings")
    object DownloadManagement : ViewEvent("downloadManagement")

    object Package : ViewEvent("package")

    object StickerPreview : ViewEvent("stickerPreview")

    object Mypage : ViewEvent("mypage")

    object Menu : ViewEvent("menu")

    object Relogin : ViewEvent("relogin")

    object Sellinfo : ViewEvent("sellinfo")

    object Status : ViewEvent("status")

    object Stickernumber : ViewEvent("stickernumber")

    /**
     * A new screen needs a new object here, and any when over ViewEvent with no else branch must
     * then handle it.
     */
    object Adjust : ViewEvent("adjust")
}
