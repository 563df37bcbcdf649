/*
 * Builds the editor preview by picking a base media view from the project base type, adding it
 * beneath a full-size DiagonalAlignmentLayout and setting the preview background. An Empty base
 * type gets no base view, so only the project layout is added. Because children are added in this
 * order, the base media sits beneath the project layout, and clipping is off so content may extend
 * past the bounds.
 */
package app.editor.project

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.editor3.AppResources
import app.editor3.ViewIds
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.editor.element.project.SingleImageBaseElement
import com.linecorp.caldanor.editor.element.project.TransformableElementView
import com.linecorp.caldanor.editor.element.project.VideoBaseElement
import com.linecorp.caldanor.editor.model.project.ProjectBaseType

/**
 * Root editor layout: holds the base media view chosen by the [ProjectBaseType]
 * of the current composition, with the project layout on top of it.
 */
class ProjectPreviewLayout(
    context: Context,
    projectBaseType: ProjectBaseType,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null only for an Empty base type; toMediaKind and toPlaybackMode map null to NONE and
     * STATIC.
     */
    val baseMediaView: TransformableElementView? =
        when (projectBaseType) {
            is ProjectBaseType.Video -> VideoBaseElement(context)
            is ProjectBaseType.Image.PlayableImages -> ImageProjectView(context)
            is ProjectBaseType.Image.SingleImage -> SingleImageBaseElement(context)
            is ProjectBaseType.Empty -> null
        }

    val projectLayout = DiagonalAlignmentLayout(context)

    init {
        projectLayout.id = ViewIds.projectLayout

        baseMediaView?.let { baseView ->
            val layoutParams =
                when (baseView) {
                    is VideoBaseElement -> {
                        // Video keeps its own measured size instead of filling the layout like
                        // both image views.
                        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    }

                    is ImageProjectView -> {
                        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    }

                    is SingleImageBaseElement -> {
                        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    }
                }
            addView(baseView, layoutParams)
        }

        // Added after the base view, so it draws on top and gets touches before the base media.
        addView(projectLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        setBackgroundResource(AppResources.projectPreviewBackground)

        clipChildren = false
        clipToPadding = false
    }
}
