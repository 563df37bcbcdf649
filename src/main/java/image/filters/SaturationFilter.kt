/*
 * Changes colour saturation by blending each pixel between its grey value and itself in a fragment
 * shader with the weight 1 + saturation: -1 gives pure grey, 0 the input, and values above 0 push
 * channels away from grey before a 0..1 clamp. The sat property range-checks each value, stores it
 * in the private saturation field and queues the uniform upload with runOnDraw.
 */
package image.filters

import android.opengl.GLES20
import gpu.GpuFilter

/**
 * Adjusts the saturation of an image.
 */
class SaturationFilter(private var saturation: Float = 0.0f) : GpuFilter(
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
            uniform lowp float saturation;
            
            vec3 adjustSaturation(vec3 color, float value) {
              // https://www.w3.org/TR/WCAG21/#dfn-relative-luminance
              const vec3 luminosityFactor = vec3(0.2126, 0.7152, 0.0722);
              vec3 grayscale = vec3(dot(color, luminosityFactor));
              return mix(grayscale, color, 1.0 + value);
            }
            
            void main() {
                vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                textureColor.rgb = clamp(adjustSaturation(textureColor.rgb, saturation), 0.0, 1.0);
                gl_FragColor = textureColor;
            }
            """
) {
    // Setter
    var sat: Float
        get() = saturation
        set(value) {
            // Example: pure red with saturation 0.5 has grey 0.2126, so red becomes 0.2126 + 1.5 ×
            // 0.7874 ≈ 1.39 and green 0.2126 - 1.5 × 0.2126 ≈ -0.11, clamped to 1 and 0.
            require(-1.0f <= value && value <= 1.0f) {
                "saturation must be in range -1 to 1"
            }
            saturation = value
            runOnDraw { uploadSaturation(this@SaturationFilter, value) }
        }

    companion object;

    override val isNeutral: Boolean
        get() = (saturation == 0.0f)

    private fun uploadSaturation(filter: SaturationFilter, value: Float) {
        val location = filter.getUniformLocation("saturation")
        GLES20.glUniform1f(location, value)
    }

    override fun onInitialized() {
        super.onInitialized()
        // Replays the constructor value through the setter, which the constructor itself never
        // calls.
        sat = sat
    }
}
