/*
 * Settings list preset for the video editor, built with the VESDK variant.
 */
package ly.img.android.pesdk

import ly.img.android.d_2
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

class VideoEditorSettingsList : SettingsList(d_2.VESDK)
