/*
 * Defines every UI action the app reports as a singleton object of one sealed base class, each
 * carrying a fixed screen, action and target string. The base class turns those three strings into
 * two payloads: a Bundle wrapped in FirebaseAnalyticsParam, and a string map wrapped in
 * LineTrackingServiceParam. Each payload is built on first read and cached for that object. The
 * nested classes only group objects by screen and then by action kind. Callers pick one object,
 * such as ActionEvent.Home.Tap.Create, and read whichever payload their tracker needs.
 */
package com.linecorp.caldanor.model.tracking

import android.os.Bundle
import java.util.HashMap

/**
 * Sealed, so every event subclass is declared in this file. The three constructor strings are sent
 * verbatim to both trackers, so renaming or recasing one splits its history in reports.
 */
sealed class ActionEvent(val screen: String, val action: String, val target: String) {
  /**
   * The lazy block runs once per object, on first access. Because every event is an object, each
   * later read returns that same Bundle instance.
   */
  val firebaseAnalyticsParam by lazy {
    val param = Bundle()
    param.putString("screen", screen)
    param.putString("action", action)
    param.putString("target", target)
    // Every event uses the same event name, "action", here; events differ only by bundle values.
    // For example, Home.Tap.Create yields name "action" with screen=home, action=tap,
    // target=create.
    return@lazy FirebaseAnalyticsParam("action", param)
  }
  /**
   * Only screen and target go into this map, with target under the key "clickTarget". The action
   * string is left out, so Package.LongTap.ChangeOrder gives {screen=package,
   * clickTarget=changeOrder}. A Tap object with the same screen and target would give an identical
   * map.
   */
  val lineTrackingServiceParam by lazy {
    val param = HashMap<String, String>()
    param["screen"] = screen
    param["clickTarget"] = target
    // All events share this one fixed event name in the second payload, whatever their action
    // kind.
    return@lazy LineTrackingServiceParam("linecreatorsstudio.creatorsstudio.click", param)
  }

  // Splash
  class Splash {
    /**
     * Tap is a nested class, not an inner class, so objects are reached statically, as
     * ActionEvent.Splash.Tap.LineLogin. The outer and Tap classes hold no state and exist only for
     * naming.
     */
    class Tap {
      object LineLogin : ActionEvent("splash", "tap", "lineLogin")
      object WebLogin : ActionEvent("splash", "tap", "webLogin")
      object Terms : ActionEvent("splash", "tap", "terms")
      object PrivacyPolicy : ActionEvent("splash", "tap", "privacyPolicy")
    }
  }

  // Home
  class Home {
    class Tap {
      object Settings : ActionEvent("home", "tap", "settings")
      /**
       * Inside Home.Tap, the bare name Home resolves to this object rather than the enclosing Home
       * class. Code in this scope that means the class must qualify it.
       */
      object Home : ActionEvent("home", "tap", "home")
      object Mypage : ActionEvent("home", "tap", "mypage")
      object Notifications : ActionEvent("home", "tap", "notifications")
      object Create : ActionEvent("home", "tap", "create")
      object AnimatedCreate : ActionEvent("home", "tap", "animatedCreate")
    }
  }

  // Menu
  class Menu {
    class Tap {
      /**
       * Back appears under many screens; the objects are distinct, and only the screen string
       * tells their reports apart.
       */
      object Back : ActionEvent("menu", "tap", "back")
      object Userinfo : ActionEvent("menu", "tap", "userinfo")
      object Login : ActionEvent("menu", "tap", "login")
      object Logout : ActionEvent("menu", "tap", "logout")
      object Creatorname : ActionEvent("menu", "tap", "creatorname")
      object Guideline : ActionEvent("menu", "tap", "guideline")
      object Appinfo : ActionEvent("menu", "tap", "appinfo")
      object Qa : ActionEvent("menu", "tap", "qa")
      object ReviewGuideline : ActionEvent("menu", "tap", "reviewGuideline")
    }
  }

  // Settings
  class Settings {
    class Tap {
      object Back : ActionEvent("settings", "tap", "back")
      object Save : ActionEvent("settings", "tap", "save")
      /**
       * BackOK and BackCancel record the two answers to the confirmation shown after Back,
       * separately from Back itself.
       */
      object BackOK : ActionEvent("settings", "tap", "backOK")
      object BackCancel : ActionEvent("settings", "tap", "backCancel")
    }
  }

  // Detail Settings
  class DetailSettings {
    class Tap {
      /**
       * Each option value gets its own object, so the chosen level is encoded in the target
       * string, not in a separate parameter.
       */
      object SmoothnessHigh : ActionEvent("detailSettings", "tap", "smoothnessHigh")
      object SmoothnessMiddle : ActionEvent("detailSettings", "tap", "smoothnessMiddle")
      object SmoothnessLow : ActionEvent("detailSettings", "tap", "smoothnessLow")
      object ImageQualityHigh : ActionEvent("detailSettings", "tap", "imageQualityHigh")
      object ImageQualityMiddle : ActionEvent("detailSettings", "tap", "imageQualityMiddle")
      object ImageQualityLow : ActionEvent("detailSettings", "tap", "imageQualityLow")
      object LoopOn : ActionEvent("detailSettings", "tap", "loopOn")
      object LoopOff : ActionEvent("detailSettings", "tap", "loopOff")
    }
  }

  // Animated select file
  class AnimatedSelectFile {
    class Tap {
      /**
       * The screen string here is "animatedSelectFile", distinct from SelectFile below, so the two
       * pickers report separately.
       */
      object SelectVideos : ActionEvent("animatedSelectFile", "tap", "selectVideos")
      object Video : ActionEvent("animatedSelectFile", "tap", "video")
    }
  }

  // Select file
  class SelectFile {
    class Tap {
      object SelectPhotos : ActionEvent("selectFile", "tap", "selectPhotos")
      object Camera : ActionEvent("selectFile", "tap", "camera")
      object Drawing : ActionEvent("selectFile", "tap", "drawing")
    }
  }

  // Trimming top
  class TrimmingTop {
    class Tap {
      /**
       * These targets record which cut-out method was chosen from this screen; each matching
       * screen (Eraser, Trace, Grabcut, Template, Obdenex) has its own class below.
       */
      object Back : ActionEvent("trimmingTop", "tap", "back")
      object Eraser : ActionEvent("trimmingTop", "tap", "eraser")
      object Trace : ActionEvent("trimmingTop", "tap", "trace")
      object Grabcut : ActionEvent("trimmingTop", "tap", "grabcut")
      object Template : ActionEvent("trimmingTop", "tap", "template")
      object Obdenex : ActionEvent("trimmingTop", "tap", "obdenex")
      object Skip : ActionEvent("trimmingTop", "tap", "skip")
    }
  }

  // Eraser
  class Eraser {
    class Tap {
      object Back : ActionEvent("eraser", "tap", "back")
      /**
       * BackCancel and BackDelete are the two outcomes of leaving with edits; the same trio recurs
       * under Grabcut, Trace and Regrabcut.
       */
      object BackCancel : ActionEvent("eraser", "tap", "backCancel")
      object BackDelete : ActionEvent("eraser", "tap", "backDelete")
      object Next : ActionEvent("eraser", "tap", "next")
      /**
       * This object shares its name with the enclosing Eraser class, the same shadowing as
       * Home.Tap.Home.
       */
      object Eraser : ActionEvent("eraser", "tap", "eraser")
      object Restore : ActionEvent("eraser", "tap", "restore")
    }
  }

  // Template
  class Template {
    class Tap {
      object Back : ActionEvent("template", "tap", "back")
      /**
       * Numbered variants such as circle2 are separate targets, not a parameter on Circle.
       */
      object Circle : ActionEvent("template", "tap", "circle")
      object Circle2 : ActionEvent("template", "tap", "circle2")
      object Square : ActionEvent("template", "tap", "square")
      object Square2 : ActionEvent("template", "tap", "square2")
      object Rectangle : ActionEvent("template", "tap", "rectangle")
      object Rectangle2 : ActionEvent("template", "tap", "rectangle2")
      object Heart : ActionEvent("template", "tap", "heart")
      object Heart2 : ActionEvent("template", "tap", "heart2")
      object Star : ActionEvent("template", "tap", "star")
      object Jaggy : ActionEvent("template", "tap", "jaggy")
      object Next : ActionEvent("template", "tap", "next")
    }
  }

  /**
   * The screen string is lower-case "mainimage"; the Package.Tap.Mainimage object is a different
   * event on the package screen.
   */
  class Mainimage {
    class Tap {
      object Back : ActionEvent("mainimage", "tap", "back")
      object CloseOk : ActionEvent("mainimage", "tap", "closeOk")
      object CloseCancel : ActionEvent("mainimage", "tap", "closeCancel")
      object Next : ActionEvent("mainimage", "tap", "next")
    }
  }

  /**
   * The target string names which adjustment control was tapped.
   */
  class ImglyAdjustment {
    // タップイベント
    class Tap {
      object AdjustBrightness : ActionEvent("imglyAdjustment", "tap", "adjustBrightness")
      object AdjustShadow : ActionEvent("imglyAdjustment", "tap", "adjustShadow")
      object AdjustHighlight : ActionEvent("imglyAdjustment", "tap", "adjustHighlight")
      object AdjustContrast : ActionEvent("imglyAdjustment", "tap", "adjustContrast")
      object AdjustSaturation : ActionEvent("imglyAdjustment", "tap", "adjustSaturation")
      object AdjustEdgecorrection : ActionEvent("imglyAdjustment", "tap", "adjustEdgecorrection")
      object AdjustExposure : ActionEvent("imglyAdjustment", "tap", "adjustExposure")
    }
  }

  class ImglyBrush {
    // タップイベント
    class Tap {
      object BrushSize : ActionEvent("imglyBrush", "tap", "brushSize")
      object BrushHardness : ActionEvent("imglyBrush", "tap", "brushHardness")
      object BrushColor : ActionEvent("imglyBrush", "tap", "brushColor")
      /**
       * The target string is sent exactly as written, "brushBringToFont".
       */
      object BrushBringToFont : ActionEvent("imglyBrush", "tap", "brushBringToFont")
    }
  }

  class Grabcut {
    class Tap {
      object Back : ActionEvent("grabcut", "tap", "back")
      object BackCancel : ActionEvent("grabcut", "tap", "backCancel")
      object BackDelete : ActionEvent("grabcut", "tap", "backDelete")
      object Next : ActionEvent("grabcut", "tap", "next")
    }
  }

  class Trace {
    class Tap {
      object Back : ActionEvent("trace", "tap", "back")
      object BackCancel : ActionEvent("trace", "tap", "backCancel")
      object BackDelete : ActionEvent("trace", "tap", "backDelete")
      object Next : ActionEvent("trace", "tap", "next")
    }
  }

  class Regrabcut {
    class Tap {
      object Back : ActionEvent("regrabcut", "tap", "back")
      object BackCancel : ActionEvent("regrabcut", "tap", "backCancel")
      object BackDelete : ActionEvent("regrabcut", "tap", "backDelete")
      object Next : ActionEvent("regrabcut", "tap", "next")
      /**
       * Reached inside Regrabcut.Tap as plain Regrabcut, this name means the object, not the outer
       * class.
       */
      object Regrabcut : ActionEvent("regrabcut", "tap", "regrabcut")
      object Eraser : ActionEvent("regrabcut", "tap", "eraser")
      object Restore : ActionEvent("regrabcut", "tap", "restore")
    }
  }

  class Obdenex {
    class Tap {
      object Back : ActionEvent("obdenex", "tap", "back")
      object Next : ActionEvent("obdenex", "tap", "next")
      object Stop : ActionEvent("obdenex", "tap", "stop")
      object StopCancel : ActionEvent("obdenex", "tap", "stopCancel")
    }
  }

  class Font {
    class Tap {
      /**
       * Font has only the stop and stop-cancel outcomes, with no Back or Next.
       */
      object Stop : ActionEvent("font", "tap", "stop")
      object StopCancel : ActionEvent("font", "tap", "stopCancel")
    }
  }

  class Confirm {
    class Tap {
      object Back : ActionEvent("confirm", "tap", "back")
      object Others : ActionEvent("confirm", "tap", "others")
      object Copy : ActionEvent("confirm", "tap", "copy")
      object Move : ActionEvent("confirm", "tap", "move")
      object Edit : ActionEvent("confirm", "tap", "edit")
      object DeleteOk : ActionEvent("confirm", "tap", "deleteOk")
      object DeleteCancel : ActionEvent("confirm", "tap", "deleteCancel")
      /**
       * Confirm records the simulator tap with target "simulator"; Adjust.Tap.Simulator uses the
       * same target under screen "adjust".
       */
      object Simulator : ActionEvent("confirm", "tap", "simulator")
    }
  }

  // Screen: package
  class Package {
    class Tap {
      object Back : ActionEvent("package", "tap", "back")
      object Create : ActionEvent("package", "tap", "create")
      object Titlearea : ActionEvent("package", "tap", "titlearea")
      object ExplainTextarea : ActionEvent("package", "tap", "explainTextarea")
      object Mainimage : ActionEvent("package", "tap", "mainimage")
      /**
       * Each sell count has its own object, so supporting a new count means adding a new object
       * with its own target string.
       */
      object Sell8 : ActionEvent("package", "tap", "sell8")
      object Sell16 : ActionEvent("package", "tap", "sell16")
      object Sell24 : ActionEvent("package", "tap", "sell24")
      object Sell32 : ActionEvent("package", "tap", "sell32")
      object Sell40 : ActionEvent("package", "tap", "sell40")
      /**
       * These three targets carry a "packageEdit" prefix inside the target string itself, still
       * under screen "package".
       */
      object PackageEditChangeStickerorder : ActionEvent("package", "tap", "packageEditChangeStickerorder")
      object PackageEditDeletePackage : ActionEvent("package", "tap", "packageEditDeletePackage")
      object PackageEditSelectSticker : ActionEvent("package", "tap", "packageEditSelectSticker")
      object Camera : ActionEvent("package", "tap", "camera")
      object Photos : ActionEvent("package", "tap", "photos")
      object Drawing : ActionEvent("package", "tap", "drawing")
      object Imageback : ActionEvent("package", "tap", "imageback")
      object Imagesave : ActionEvent("package", "tap", "imagesave")
      object Orderback : ActionEvent("package", "tap", "orderback")
      object Ordersave : ActionEvent("package", "tap", "ordersave")
      /**
       * Note the doubled space before ActionEvent; it does not affect the values.
       */
      object CampaignParticipation :  ActionEvent("package", "tap", "campaignParticipation")
      object CampaignParticipationBack :  ActionEvent("package", "tap", "campaignParticipationBack")
      object CampaignBanner :  ActionEvent("package", "tap", "campaignBanner")
    }
    /**
     * Action kind "longTap" reaches only the first payload; the second payload drops it, as noted
     * on lineTrackingServiceParam.
     */
    class LongTap {
      object ChangeOrder : ActionEvent("package", "longTap", "changeOrder")
    }
    /**
     * Display records that something was shown rather than tapped. It still goes out under the
     * second payload's single click event name.
     */
    class Display {
      /**
       * Target "sellError" marks that the sell error was displayed on the package screen.
       */
      object SellError : ActionEvent("package", "display", "sellError")
    }
  }

  // Select Stickers
  class SelectStickers {
    class Tap {
      object Move : ActionEvent("selectStickers", "tap", "move")
      object Copy : ActionEvent("selectStickers", "tap", "copy")
      object Others : ActionEvent("selectStickers", "tap", "others")
      object DeleteOk : ActionEvent("selectStickers", "tap", "deleteOk")
      object DeleteCancel : ActionEvent("selectStickers", "tap", "deleteCancel")
      /**
       * Close is the only exit recorded for this screen; there is no Back object.
       */
      object Close : ActionEvent("selectStickers", "tap", "close")
    }
  }

  // StickerNumber
  class Stickernumber {
    class Tap {
      /**
       * Only Next and Close are recorded for this screen.
       */
      object Next : ActionEvent("stickernumber", "tap", "next")
      object Close : ActionEvent("stickernumber", "tap", "close")
    }
  }

  // PackagePreview
  class PackagePreview {
    class Tap {
      object Back : ActionEvent("packagePreview", "tap", "back")
      object Next : ActionEvent("packagePreview", "tap", "next")
      /**
       * CloseCancel and CloseOk follow the same dialog-answer naming as Mainimage and Sellinfo.
       */
      object CloseCancel : ActionEvent("packagePreview", "tap", "closeCancel")
      object CloseOk : ActionEvent("packagePreview", "tap", "closeOk")
    }
  }

  // Request
  class Request {
    class Tap {
      object PackageSubmit : ActionEvent("request", "tap", "packageSubmit")
      /**
       * Animated variants use their own target strings on the same "request" screen rather than a
       * different screen.
       */
      object AnimatedPackageSubmit : ActionEvent("request", "tap", "animatedPackageSubmit")
      /**
       * Shadows the enclosing Request class within Request.Tap.
       */
      object Request : ActionEvent("request", "tap", "request")
      object AnimatedRequest : ActionEvent("request", "tap", "animatedRequest")
      object Back : ActionEvent("request", "tap", "back")
      object Cancel : ActionEvent("request", "tap", "cancel")
    }
  }

  // SellInfo
  class Sellinfo {
    class Tap {
      object Next : ActionEvent("sellinfo", "tap", "next")
      object Back : ActionEvent("sellinfo", "tap", "back")
      object CloseOk : ActionEvent("sellinfo", "tap", "closeOk")
      object CloseCancel : ActionEvent("sellinfo", "tap", "closeCancel")
    }
  }

  // RevenueChangeAgreement
  class RevenueChangeAgreement {
    class Tap {
      /**
       * A single tracked action for this screen.
       */
      object Agree : ActionEvent("revenueChangeAgreement", "tap", "agree")
    }
  }

  // Animated package
  class AnimatedPackage  {
    class Tap {
      /**
       * These targets start with a capital letter, unlike most targets, and are sent exactly as
       * written.
       */
      object ApplyToSell : ActionEvent("animatedPackage", "tap", "ApplyToSell")
      object ApplyToSellDialog : ActionEvent("animatedPackage", "tap", "ApplyToSellDialog")
    }
  }

  // Animated template
  class AnimatedTemplate {
    class Tap {
      /**
       * Same targets as Template.Tap, but under screen "animatedTemplate", so the screen string
       * alone separates static and animated reports.
       */
      object Circle : ActionEvent("animatedTemplate", "tap", "circle")
      object Circle2 : ActionEvent("animatedTemplate", "tap", "circle2")
      object Square : ActionEvent("animatedTemplate", "tap", "square")
      object Square2 : ActionEvent("animatedTemplate", "tap", "square2")
      object Rectangle : ActionEvent("animatedTemplate", "tap", "rectangle")
      object Rectangle2 : ActionEvent("animatedTemplate", "tap", "rectangle2")
      object Heart : ActionEvent("animatedTemplate", "tap", "heart")
      object Heart2 : ActionEvent("animatedTemplate", "tap", "heart2")
      object Star : ActionEvent("animatedTemplate", "tap", "star")
      object Jaggy : ActionEvent("animatedTemplate", "tap", "jaggy")
    }
  }

  // DecoSticker
  class DecoSticker {
    class Tap {
      /**
       * Targets name the source tab the sticker came from.
       */
      object MySticker : ActionEvent("decoSticker", "tap", "mySticker")
      object History : ActionEvent("decoSticker", "tap", "history")
    }
  }

  // Mypage
  class Mypage {
    class Tap {
      /**
       * The object named Package shadows the outer Package class inside Mypage.Tap.
       */
      object Package : ActionEvent("mypage", "tap", "package")
      object PackageDelete : ActionEvent("mypage", "tap", "packageDelete")
    }
  }

  // Unsubscribe
  class Unsubscribe {
    class Tap {
      /**
       * The single tracked action on this screen.
       */
      object Unsubscribe : ActionEvent("unsubscribe", "tap", "unsubscribe")
    }
  }

  // Status
  class Status {
    class Tap {
      /**
       * These targets use snake_case, and Share below is capitalized. Reports match them character
       * for character, so keep them as written.
       */
      object ConfirmRejectMessage : ActionEvent("status", "tap", "confirm_rejectMessage")
      object CancelSchedule : ActionEvent("status", "tap", "cancel_schedule")
      object ReSubmit : ActionEvent("status", "tap", "re_submit")
      object Schedule : ActionEvent("status", "tap", "schedule")
      object AnimatedSchedule : ActionEvent("status", "tap", "animatedSchedule")
      object AnimatedCancelSchedule : ActionEvent("status", "tap", "animatedCancelSchedule")
      object Release : ActionEvent("status", "tap", "release")
      object AnimatedRelease : ActionEvent("status", "tap", "animatedRelease")
      /**
       * The target is "Share" with a capital S.
       */
      object Share : ActionEvent("status", "tap", "Share")
      object Store : ActionEvent("status", "tap", "store")
      object Back : ActionEvent("status", "tap", "back")
    }
  }

  // PushNotificationPopup
  class PushNotificationPopup {
    class Tap {
      /**
       * Allow and NotAllow record the two answers in the popup; OpenPermissionDialog records
       * opening the permission dialog.
       */
      object Allow : ActionEvent("pushNotificationPopup", "tap", "allow")
      object NotAllow : ActionEvent("pushNotificationPopup", "tap", "notAllow")
      object OpenPermissionDialog : ActionEvent("pushNotificationPopup", "tap", "openPermissionDialog")
    }
  }

  class Adjust {

    /**
     * A blank line precedes Tap here; it has no effect.
     */
    class Tap {
      object Simulator: ActionEvent("adjust", "tap", "simulator")
      object Next : ActionEvent("adjust", "tap", "next")
      object Back : ActionEvent("adjust", "tap", "back")
    }
    class Move {
      /**
       * Action kind "move" appears only in the first payload; the second payload sends just
       * screen=adjust and clickTarget=move.
       */
      object Move: ActionEvent("adjust", "move", "move")
    }
  }

  // Sticker Preview
  class StickerPreview {

    class Tap {
      object Back: ActionEvent("stickerPreview", "tap", "back")
      /**
       * StickerSave is the only target on this screen besides Back.
       */
      object StickerSave: ActionEvent("stickerPreview", "tap", "stickerSave")
    }
  }

}
