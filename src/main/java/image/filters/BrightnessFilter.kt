/*
 * Brightens or darkens an image by adding one offset to each pixel's RGB in a fragment shader,
 * clamped to 0..1 with alpha kept; e.g. 0.9 with brightness 0.2 gives 1.0. The setter range-checks
 * the offset and hands its GL upload to runOnDraw, and onInitialized replays the value through
 * that setter.
 */
package image.filters

import android.opengl.GLES20
import gpu.GpuFilter

/**
 * Increases or decreases the overall brightness of an image.
 */
class BrightnessFilter(brightness: Float = 0.0f) : GpuFilter(
    """
            attribute vec4 position;
            attribute vec4 inputTextureCoordinate;
            varying highp vec2 textureCoordinate;
            void main() {
                gl_Position = position;
                textureCoordinate = inputTextureCoordinate.xy;
            }
        """, """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            
            uniform sampler2D inputImageTexture;
            uniform lowp float brightness;
            
            void main() {
                lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                gl_FragColor = vec4(clamp(textureColor.rgb + vec3(brightness), 0.0, 1.0), textureColor.a);
            }
            """
) {
    // Setter
    var brightness: Float = brightness
        set(value) {
            // NaN fails both comparisons, so it is rejected like any value outside -1..1.
            require(-1.0f <= value && value <= 1.0f) {
                "brightness must be in range -1 to 1"
            }
            field = value
            runOnDraw { uploadBrightness(this@BrightnessFilter, value) }
        }

    companion object;

    override val isNeutral: Boolean
        get() = (brightness == 0.0f)

    private fun uploadBrightness(filter: BrightnessFilter, value: Float) {
        val location = filter.getUniformLocation("brightness")
        GLES20.glUniform1f(location, value)
    }

    override fun onInitialized() {
        super.onInitialized()
        // The property initializer bypasses the setter, so this self-assignment is what first
        // validates the constructor value and queues its upload after setup.
        brightness = brightness
    }
}
