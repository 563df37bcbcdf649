package resources

import com.linecorp.caldanor.R

/** The icons of the sticker tool's own categories. */
object LocalImages {
    val LCS = R.drawable.main_page_tab_my_stickers
    val RECENT = R.drawable.ic_primary_recent
}
