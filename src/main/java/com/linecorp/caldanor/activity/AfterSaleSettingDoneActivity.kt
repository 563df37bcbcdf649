package com.linecorp.caldanor.activity

import caldanor.compose.ui.AfterSaleSettingDoneScreen
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import app.extension.applySystemBarStyle

class AfterSaleSettingDoneActivity : AppCompatActivity() {
    @Composable
    private fun SettingDoneContent(hasRevenueShare: Boolean) {
        AfterSaleSettingDoneScreen(hasRevenueShare)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val activity = this
        // Called before super.onCreate(), ahead of any content being set.
        activity.applySystemBarStyle(true)
        super.onCreate(savedInstanceState)
        // Missing extras or a missing key both give false.
        val hasRevenueShare = activity.intent.extras?.getBoolean("packageHasRevenueShare") ?: false
        activity.setContent {
            SettingDoneContent(hasRevenueShare)
        }
    }
}
