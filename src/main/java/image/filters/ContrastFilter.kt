/*
 * Scales each RGB channel's distance from mid-gray 0.5 by 1 + contrast in a fragment shader and
 * clamps to 0..1, so 0.7 at contrast 0.5 becomes 0.5 + 1.5 × 0.2 = 0.8, and contrast -1 flattens
 * everything to 0.5. The contrast property range-checks each value and queues its uniform upload
 * with runOnDraw; onInitialized pushes the constructor value the same way.
 */
package image.filters

import android.opengl.GLES20
import gpu.GpuFilter

/**
 * Adjusts the contrast of the image.
 */
class ContrastFilter(contrast: Float = 0.0f) : GpuFilter(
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
            uniform lowp float contrast;            
            
            // Adjust the contrast
            vec3 adjustContrast(vec3 color, float contrast) {
                return 0.5 + (1.0 + contrast) * (color - 0.5);
            }
            
            void main() {
                // Sample the texture to get the color
                vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                // Set the output color of the pixel
                textureColor.rgb = clamp(adjustContrast(textureColor.rgb, contrast), 0.0, 1.0);
                gl_FragColor = textureColor;
            }
            """
) {
    // Setter
    var contrast: Float = contrast
        set(value) {
            require(-1.0f <= value && value <= 1.0f) {
                "contrast must be in range -1 to 1"
            }
            field = value
            // The lambda captures value rather than the field, so each assignment queues its own
            // upload of the number set at that moment.
            runOnDraw { uploadContrast(this@ContrastFilter, value) }
        }

    companion object;

    /**
     * At 0 the shader computes 0.5 + (color - 0.5), which is the input unchanged.
     */
    override val isNeutral: Boolean
        get() = (contrast == 0.0f)

    private fun uploadContrast(filter: ContrastFilter, value: Float) {
        val location = filter.getUniformLocation("contrast")
        GLES20.glUniform1f(location, value)
    }

    override fun onInitialized() {
        super.onInitialized()
        contrast = contrast
    }
}
