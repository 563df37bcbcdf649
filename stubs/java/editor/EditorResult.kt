// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package editor

import android.net.Uri

/** What the editor hands on when its image is exported: the file it was written to. */
class EditorResult(val sourceUri: Uri?, val resultUri: Uri?)
