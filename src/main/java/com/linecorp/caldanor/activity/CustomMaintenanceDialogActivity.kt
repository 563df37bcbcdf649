package com.linecorp.caldanor.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import dagger.hilt.android.AndroidEntryPoint
import app.sticker.screen.MaintenanceDialogScreen as MaintenanceDialog
import app.extension.applySystemBarStyle
import app.extension.startActivitySafely
import javax.inject.Inject
import jp.quatenex.common.android.notice.notification.model.NotificationData
import kotlin.system.exitProcess
import app.imageutil.LanGateway
import logging.Logger2

@AndroidEntryPoint
class CustomMaintenanceDialogActivity : CustomMaintenanceDialogHiltActivity() {
    companion object {
        private const val KEY_MAINTENANCE_LINK_URL = "key_maintenance_link_url"
        private const val KEY_FORCE_CLOSE_APP = "key_force_close_app"
        /**
         * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as an
         * application context.
         */
        fun createIntent(context: Context, maintenanceNotice: NotificationData, isForceCloseApp: Boolean): Intent {
            val intent = Intent(context, CustomMaintenanceDialogActivity::class.java)
            intent.putExtra("key_maintenance_title", maintenanceNotice.title)
            intent.putExtra("key_maintenance_body", maintenanceNotice.body)
            // The link is stored only when non-empty, so an absent link reads back as null.
            if(!maintenanceNotice.linkUrl.isNullOrEmpty()){
                intent.putExtra(KEY_MAINTENANCE_LINK_URL, maintenanceNotice.linkUrl)
            }
            intent.putExtra(KEY_FORCE_CLOSE_APP, isForceCloseApp)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    private val isForceCloseApp: Boolean by IntentExtraDelegate(KEY_FORCE_CLOSE_APP)
    private val maintenanceLink: String? by IntentExtraDelegate(KEY_MAINTENANCE_LINK_URL)

    @Inject
    lateinit var lanUtil: LanGateway
    
    private fun handleDialogNegativeButtonClick() {
        // Force-close ends the whole process. Otherwise only this dialog closes.
        if(isForceCloseApp){
            exitApp()
        } else {
            finish()
        }
    }

    private fun exitApp() {
        try {
            // finishAffinity() closes every activity in the task before exitProcess(0) ends the
            // process. If it throws, the process is not exited and the failure is only logged.
            finishAffinity()
            exitProcess(0)
        } catch (e: Throwable) {
            Logger2.error(e, "Failed to close the app")
        }
    }

    private fun openMaintenanceLink() {
        val intent = Intent("android.intent.action.VIEW", Uri.parse(maintenanceLink))
        startActivitySafely(intent)
    }

    @Composable
    private fun MaintenanceDialogContent(activity: CustomMaintenanceDialogActivity) {
        // A missing title or body is shown as empty text.
        val title = activity.intent.getStringExtra("key_maintenance_title") ?: ""
        val body = activity.intent.getStringExtra("key_maintenance_body") ?: ""
        val hasLink = !activity.maintenanceLink.isNullOrEmpty()
        MaintenanceDialog(title,
            body,
            hasLink,
            activity::openMaintenanceLink,
            activity.isForceCloseApp,
            activity::handleDialogNegativeButtonClick
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val activity = this
        activity.applySystemBarStyle(true)
        super.onCreate(savedInstanceState)
        activity.setContent {
            MaintenanceDialogContent(activity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including after finish() from the negative button.
        lanUtil.release()
    }
}
