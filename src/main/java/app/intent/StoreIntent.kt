package app.intent

import android.content.Intent

/** Shares a package's store link: the system's share sheet, with the link as plain text. */
fun createStoreIntent(storeLink: String): Intent =
    Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, storeLink), null)
