/*
 * Derives everything a sticker action sheet shows from one project condition: the image URL, an
 * ordered list of action items, and an optional project-level problem with its permission remedy.
 * The action list is built lazily on the first read of actions, and the sticker type picks the
 * animation or static rules. projectState is computed eagerly at construction. Both branch on the
 * condition's sealed subtypes and on the EditorEdges flag. The when expressions in projectState
 * and animationActions must cover every subtype. Items start from the shared item getters and are
 * copied with enabled overrides.
 */
package app.seldanex

import app.camera.FeatureFlags
import app.mediapermission.isPartiallyGranted
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerProjectCondition
import com.linecorp.caldanor.model.StickerType
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf

class SeldaNexSheetState(projectCondition: StickerProjectCondition) {
    private val stickerImage = projectCondition.stickerImage

    val imageUrl: String = stickerImage.imageUrl

    /**
     * Deferred so the list is built only when actions is first read; the constructor's condition
     * is captured for that later call.
     */
    private val actionsLazy = lazy {
        if (stickerImage.stickerType == StickerType.ANIMATION) {
            animationActions(projectCondition)
        } else {
            staticActions(projectCondition)
        }
    }

    val actions: PersistentList<ActionItem> by actionsLazy

    /**
     * Null means the project needs no resolving action; every other branch names the problem to
     * surface.
     */
    val projectState = when (projectCondition) {
        is StickerProjectCondition.Good -> {
            null
        }

        is StickerProjectCondition.ProjectFileCorrupted -> {
            ProjectAction.FileCorrupted
        }

        is StickerProjectCondition.StickerImageNotExist -> {
            ProjectAction.ImageMissing
        }

        is StickerProjectCondition.BaseSourceNotExist -> {
            // With EditorEdges on, a static sticker gets its own missing-source state; animation
            // stickers, or any sticker with the flag off, fall to SourceMissing.
            if (FeatureFlags.EditorEdges && stickerImage.stickerType == StickerType.STATIC) {
                ProjectAction.StaticSourceMissing
            } else {
                ProjectAction.SourceMissing
            }
        }

        is StickerProjectCondition.BaseSourceUnknownStatus -> {
            if (projectCondition.projectEditable) {
                null
            } else {
                // Trace: not editable, not yet requested, partially granted result gives
                // REQUEST_PERMISSION; already requested, or a result not partially granted, gives
                // OPEN_SETTINGS.
                ProjectAction.NeedPermission(
                    if (projectCondition.hasRequestedPermission) {
                        PermissionActionType.OPEN_SETTINGS
                    } else if (!projectCondition.permissionResult.isPartiallyGranted()) {
                        PermissionActionType.OPEN_SETTINGS
                    } else {
                        PermissionActionType.REQUEST_PERMISSION
                    }
                )
            }
        }
    }

    /**
     * Animation stickers never offer move, save or share; when shown, the simulator comes first
     * and delete comes last.
     */
    private fun animationActions(projectCondition: StickerProjectCondition): PersistentList<ActionItem> =
        when (projectCondition) {
            is StickerProjectCondition.Good -> {
                persistentListOf(
                    lineSimulatorAction,
                    editAction,
                    copyAction,
                    deleteAction
                )
            }

            is StickerProjectCondition.BaseSourceUnknownStatus -> {
                // Edit and copy follow projectEditable, so an editable project of unknown source
                // status keeps the same enabled items as Good.
                persistentListOf(
                    lineSimulatorAction,
                    editAction.copy(enabled = projectCondition.projectEditable),
                    copyAction.copy(enabled = projectCondition.projectEditable),
                    deleteAction
                )
            }

            is StickerProjectCondition.BaseSourceNotExist, is StickerProjectCondition.ProjectFileCorrupted -> {
                persistentListOf(
                    lineSimulatorAction,
                    editAction.copy(enabled = false),
                    copyAction.copy(enabled = false),
                    deleteAction
                )
            }

            is StickerProjectCondition.StickerImageNotExist -> {
                // With the image gone, delete is the only action left.
                persistentListOf(
                    deleteAction
                )
            }
        }

    /**
     * With the flag off, every condition except a missing image yields fully enabled actions, a
     * corrupted file included.
     */
    private fun staticActions(projectCondition: StickerProjectCondition): PersistentList<ActionItem> =
        if (projectCondition is StickerProjectCondition.StickerImageNotExist) {
            persistentListOf(
                deleteAction
            )
        } else if (!FeatureFlags.EditorEdges) {
            editableActions(projectEditable = true)
        } else {
            when (projectCondition) {
                is StickerProjectCondition.ProjectFileCorrupted, is StickerProjectCondition.BaseSourceNotExist -> {
                    editableActions(projectEditable = false)
                }

                else -> {
                    editableActions(projectEditable = true)
                }
            }
        }

    /**
     * Seven items in fixed order; only edit, copy and move follow projectEditable, the rest keep
     * their default enabled state.
     */
    private fun editableActions(projectEditable: Boolean): PersistentList<ActionItem> =
        persistentListOf(
            lineSimulatorAction,
            editAction.copy(enabled = projectEditable),
            copyAction.copy(enabled = projectEditable),
            moveAction.copy(enabled = projectEditable),
            saveAction,
            shareAction,
            deleteAction
        )

    enum class ActionType {
        LINE_SIMULATOR,
        EDIT,
        COPY,
        MOVE,
        SAVE,
        SHARE,
        DELETE
    }

    enum class ActionStyle {
        NORMAL,
        DESTRUCTIVE
    }

    /**
     * A data class, so copy(enabled = false) derives a disabled variant of a shared template;
     * enabled defaults to true and style to NORMAL.
     */
    data class ActionItem(
        val type: ActionType,
        val iconResId: Int,
        val titleResId: Int,
        val enabled: Boolean = true,
        val style: ActionStyle = ActionStyle.NORMAL,
    )

    enum class PermissionActionType {
        OPEN_SETTINGS,
        REQUEST_PERMISSION
    }

    sealed interface ProjectAction {
        object FileCorrupted : ProjectAction

        object ImageMissing : ProjectAction

        object SourceMissing : ProjectAction

        object StaticSourceMissing : ProjectAction

        /**
         * Carries which permission remedy applies.
         */
        data class NeedPermission(val resolvePermissionActionType: PermissionActionType) : ProjectAction
    }
}
