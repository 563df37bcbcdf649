package resources

import com.linecorp.caldanor.R

/** Attributes of the photo editor's list views. */
object Styleable {
    @JvmField val HorizontalListView: IntArray = R.styleable.HorizontalListView
    @JvmField val HorizontalListView_animated: Int = R.styleable.HorizontalListView_animated
}
