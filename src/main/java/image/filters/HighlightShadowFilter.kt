/*
 * Shifts each pixel's luminance by a shadow term and a highlight term computed in a fragment
 * shader, then rescales RGB by the ratio of new to old luminance so the channel proportions stay
 * the same. The two levels live in private constructor fields that the public highlightsLevel and
 * shadowsLevel properties read and write; each setter range-checks its value and queues its own
 * uniform upload with runOnDraw. onInitialized replays both through their setters so the shader
 * gets the constructor values after setup.
 */
package image.filters

import android.opengl.GLES20
import gpu.GpuFilter

/**
 * Adjusts the shadows and highlights of an image.
 */
class HighlightShadowFilter(
    private var highlights: Float = 0.0f,
    private var shadows: Float = 0.0f
) : GpuFilter(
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
            uniform sampler2D inputImageTexture;
            varying highp vec2 textureCoordinate;
            
            uniform lowp float shadows;
            uniform lowp float highlights;
            const float EPSILON = 0.0000001;
            const mediump vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);
            
            vec4 shadowAndHighlight(vec4 color) {
              // Apply shadows and highlights
              float luminance = dot(color.rgb, luminanceWeighting);
              float shadow = shadows >= 0.0
                ? clamp(
                        pow(luminance, 1.0 / (shadows + 1.0))
                      + pow(luminance, 2.0 / (shadows + 1.0))  * -0.76
                      - luminance
                , 0.0, max(shadows, 1.0))
                : -clamp(
                        pow(luminance, 1.0 / (-shadows + 1.0))
                      + pow(luminance, 2.0 / (-shadows + 1.0)) * -0.76
                      - luminance
                , 0.0, max(-shadows, 1.0));
            
              float highlight = highlights < 0.0
                ? clamp(
                      1.0
                      - pow(1.0 - luminance, 1.0 / (1.0 - highlights))
                      - pow(1.0 - luminance, 2.0 / (1.0 - highlights)) * -0.8
                      - luminance
                 , -1.0, 0.0)
                : -clamp(
                      1.0
                      - pow(1.0 - luminance, 1.0 / (1.0 + highlights))
                      - pow(1.0 - luminance, 2.0 / (1.0 + highlights)) * -0.8
                      - luminance
                 , -1.0, 0.0);
            
              color.rgb = vec3(0.0, 0.0, 0.0) + ((luminance + shadow + highlight) - 0.0) * ((color.rgb - vec3(0.0, 0.0, 0.0))/max(luminance - 0.0, EPSILON));
              return color;
            }
            
            void main() {
                lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);
                gl_FragColor = shadowAndHighlight(source);
            }
        """
) {
    // Highlights Setter
    var highlightsLevel: Float
        get() = highlights
        set(value) {
            // In the shader only the magnitude of each level sets the curve exponents, 1/(1 +
            // |level|) and 2/(1 + |level|), while its sign picks brightening or darkening: at
            // luminance 0.75, highlights 1 gives a term of +0.05 and highlights -1 gives -0.05.
            require(-1.0f <= value && value <= 1.0f) {
                "highlights must be in range -1 to 1"
            }
            highlights = value
            runOnDraw { uploadHighlights(this@HighlightShadowFilter, value) }
        }

    // Shadows Setter
    var shadowsLevel: Float
        get() = shadows
        set(value) {
            // Shadows at 1 with luminance 0.25 gives 0.5 - 0.76 × 0.25 - 0.25 = 0.06, so luminance
            // becomes 0.31 and RGB is scaled by 1.24; negative shadows give the mirrored darkening
            // term.
            require(-1.0f <= value && value <= 1.0f) {
                "shadows must be in range -1 to 1"
            }
            shadows = value
            runOnDraw { uploadShadows(this@HighlightShadowFilter, value) }
        }

    companion object;

    // With both levels at 0 the shadow term reduces to clamp(-0.76 × L², 0, 1) = 0 and the
    // highlight term to -clamp(0.8 × (1 - L)², -1, 0) = 0, so pixels come back unchanged.
    override val isNeutral: Boolean
        get() = (highlights == 0.0f && shadows == 0.0f)

    private fun uploadHighlights(filter: HighlightShadowFilter, value: Float) {
        val location = filter.getUniformLocation("highlights")
        GLES20.glUniform1f(location, value)
    }

    private fun uploadShadows(filter: HighlightShadowFilter, value: Float) {
        val location = filter.getUniformLocation("shadows")
        GLES20.glUniform1f(location, value)
    }

    override fun onInitialized() {
        super.onInitialized()
        highlightsLevel = highlightsLevel
        shadowsLevel = shadowsLevel
    }
}
