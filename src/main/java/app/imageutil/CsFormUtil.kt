/*
 * Recognises support contact-form URLs and fills a loaded page's inquiryForm with a hidden
 * lineInfo field. The script is built on the io dispatcher from tab-separated device and profile
 * details, Base64-encoded, then loaded into the WebView on SchedulerProvider's defaultThread.
 */
package app.imageutil

import android.content.Context
import android.os.Build
import android.util.Base64
import android.webkit.WebView
import app.extension.readAppVersionName
import app.lifecycle.SchedulerProvider
import com.linecorp.linesdk.api.LineApiClient
import java.util.regex.Pattern
import kotlinx.coroutines.withContext

open class CsFormUtil(
  private val context: Context,
  private val lineApiClient: LineApiClient
) {

  fun isContactUrl(urlString: String): Boolean {
    // The ^ and $ anchors make find() accept only whole URLs on the contact hosts, with any path.
    return CONTACT_URL_PATTERN.matcher(urlString).find()
  }

  suspend fun embedLineInfo(webView: WebView) =
    withContext(SchedulerProvider.instance.defaultThread()) { webView.loadUrl(buildLineInfoScript()) }

  private suspend fun buildLineInfoScript(): String =
    withContext(SchedulerProvider.instance.io()) {
      // OS version
      val osVersion = Build.VERSION.RELEASE
      // Device
      val device = "${Build.MANUFACTURER} ${Build.MODEL}"
      // app version name
      val clientVersion = context.readAppVersionName()
      // display name
      val profileResponse = lineApiClient.getProfile()
      // A failed profile request leaves the display name empty instead of aborting the script.
      val displayName = if (profileResponse.isSuccess) profileResponse.responseData.displayName!! else ""

      // Field order is fixed: name, OS, device, app version, then two empty fields, joined by
      // tabs.
      val lineInfo =
        listOf(displayName, osVersion, device, clientVersion, "", "").joinToString("\t")
      val encodedLineInfo = lineInfo.toByteArray().let { bytes -> Base64.encodeToString(bytes, Base64.NO_WRAP) }
      "javascript:var i=document.createElement('input');i.setAttribute('type','hidden');i.setAttribute('name','lineInfo');i.setAttribute('value','" +
        encodedLineInfo +
        "');var f=document.getElementsByName('inquiryForm')[0];f.appendChild(i)"
    }

  companion object {
    private val CONTACT_URL_PATTERN: Pattern = ("^https://(?:contact(?:-cc)?\\." + "support(?:-beta)?\\.example)(?:/.*)?\$")
      .toPattern()
  }
}
