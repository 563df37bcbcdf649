package animators

import androidx.recyclerview.widget.DefaultItemAnimator

/** Animates the items of the photo editor's lists. */
class ListItemAnimator : DefaultItemAnimator()
