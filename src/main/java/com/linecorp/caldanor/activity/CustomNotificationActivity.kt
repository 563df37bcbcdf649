/*
 * Hosts a notice notification screen by handing lifecycle and key events to a
 * NoticeNotificationActivityImpl that it creates in onCreate. The root content view is padded by
 * the system bar and display cutout insets. The listener that sets this padding is attached again
 * each time the content changes.
 */
package com.linecorp.caldanor.activity

import app.extension.applySystemBarStyle
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivityImpl

class CustomNotificationActivity : AppCompatActivity() {
    /**
     * Set in onCreate. Every later lifecycle and key callback reads it, so it must be assigned
     * before any of them runs.
     */
    private lateinit var activityImpl: NoticeNotificationActivityImpl

    private fun setupInsetsListener() {
        // If the content view is not found, no listener is attached and no inset padding is
        // applied.
        val contentView = findViewById<View>(android.R.id.content) ?: return
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { view, insets ->
            applyInsetsPadding(view, insets)
        }
    }

    private fun applyInsetsPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        view.setPadding(
            systemBarsInsets.left,
            systemBarsInsets.top,
            systemBarsInsets.right,
            systemBarsInsets.bottom
        )
        // The insets are consumed, so child views do not apply the same insets a second time.
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * This runs after each content change, so the listener is attached to the content view that is
     * current.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        setupInsetsListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(true)
        super.onCreate(savedInstanceState)
        activityImpl = NoticeNotificationActivityImpl(this)
        activityImpl.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        activityImpl.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When the impl reports that it handled the key, the superclass's default key handling is
        // skipped.
        if (activityImpl.onKeyDown(keyCode, event)) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        activityImpl.onPause()
    }

    override fun onResume() {
        super.onResume()
        activityImpl.onResume()
    }
}
