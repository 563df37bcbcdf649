// Stand-in for the photo-editor SDK's camera constants (not served).
package camera

enum class CameraFacing { BACK, FRONT }

enum class FlashMode { OFF, ON, AUTO }

enum class SceneMode { AUTO, HDR }
