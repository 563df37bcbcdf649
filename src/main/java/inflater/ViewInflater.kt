package inflater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates a tool panel's layout and hands the view to the callback, which adds it. */
class ViewInflater(private val context: Context) {
    interface InflateCallback {
        fun onInflated(currentView: View, layoutResource: Int, viewParent: ViewGroup)
    }

    fun inflate(layoutResource: Int, parent: ViewGroup, callback: InflateCallback) {
        val view = LayoutInflater.from(context).inflate(layoutResource, parent, false)
        callback.onInflated(view, layoutResource, parent)
    }
}
