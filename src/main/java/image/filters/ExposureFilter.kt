/*
 * Multiplies each pixel's RGB by 1 + exposure in a fragment shader, clamping to 0..1 and keeping
 * alpha, so the change grows with how bright a channel already is. The range-checked exposure
 * property hands the uniform upload to runOnDraw, and onInitialized reruns its setter so the
 * constructor value reaches the shader.
 */
package image.filters

import android.opengl.GLES20
import gpu.GpuFilter

/**
 * Adjusts the exposure of the image.
 */
class ExposureFilter(exposure: Float = 0.0f) : GpuFilter(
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
            uniform lowp float exposure;            
            
            // Adjust the exposure.This is similar to brightness, but the change of brightness is proportional to the luminosity of the colours.
            // In other words, we have to multiply instead of add
            vec3 adjustExposure(vec3 color, float exposure) {
                return (1.0 + exposure) * color;
            }
            
            void main() {
                // Sample the texture to get the color
                vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                textureColor.rgb = clamp(adjustExposure(textureColor.rgb, exposure), 0.0, 1.0);
                gl_FragColor = textureColor;
            }
            """
) {
    // Setter
    var exposure: Float = exposure
        set(value) {
            // The -1..1 range keeps the factor between 0 and 2: exposure -1 turns every pixel
            // black, while 0.5 lifts a channel of 0.8 to 1.2, which clamps to 1.0.
            require(-1.0f <= value && value <= 1.0f) {
                "exposure must be in range -1 to 1"
            }
            field = value
            runOnDraw { uploadExposure(this@ExposureFilter, value) }
        }

    companion object;

    override val isNeutral: Boolean
        get() = (exposure == 0.0f)

    private fun uploadExposure(filter: ExposureFilter, value: Float) {
        val location = filter.getUniformLocation("exposure")
        GLES20.glUniform1f(location, value)
    }

    override fun onInitialized() {
        super.onInitialized()
        // Without this self-assignment the constructor value, set by the initializer without the
        // setter, would be neither checked nor uploaded.
        exposure = exposure
    }
}
