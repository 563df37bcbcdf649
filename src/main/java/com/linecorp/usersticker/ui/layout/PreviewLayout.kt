package com.linecorp.usersticker.ui.layout

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko._LinearLayout

/**
 * These are view references only. Each is lateinit, so reading one before it is assigned throws.
 */
class PreviewLayout(ctx: Context) : _LinearLayout(ctx) {
    lateinit var titleView: TextView
    lateinit var mainStickerView: MainStickerLayout
    lateinit var priceView: TextView
    lateinit var notShowcasedView: TextView
    lateinit var authorNameView: TextView
    lateinit var descriptionView: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var copyrightView: TextView
}
