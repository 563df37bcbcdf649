/*
 * Sharpens or blurs an image in a fragment shader that combines each pixel with its four direct
 * neighbours, sampled one texel apart. Positive sharpness uses a centre weight of 5 and a
 * neighbour weight of -1, zero or negative uses 0.2 for all five samples, and the result is
 * blended with the original by |sharpness|. The texel size comes from onOutputSizeChanged, and
 * onInitialized first queues a zero texel size and then replays the sharpness through its setter.
 */
package image.filters

import android.opengl.GLES20
import gpu.GpuFilter

/**
 * Adjusts the sharpness of the image.
 */
class SharpenFilter(private var sharpness: Float = 0.0f) : GpuFilter(
    vertexShader = """
            attribute vec4 position;
            attribute vec4 inputTextureCoordinate;
            varying highp vec2 textureCoordinate;
            void main() {
                gl_Position = position;
                textureCoordinate = inputTextureCoordinate.xy;
            }
            """,
    fragmentShader = """
                precision mediump float;
        
                varying vec2 textureCoordinate;
                
                uniform vec2 texelSize;
                uniform float sharpness;
                uniform sampler2D inputImageTexture;
                
                const float ALPHA_THRESHOLD = 0.000001; // a small threshold to avoid division by zero
                
                void main() {
                    vec4 color = clamp(texture2D(inputImageTexture, textureCoordinate), 0.0, 1.0);
                    float factor = sharpness > 0.0 ? 1.0 : 0.0;
                    float edgeMultiplier = mix(0.2, -1.0, factor);
                    float centerMultiplier = mix(0.2, 5.0, factor);
                    vec4 leftColor =  clamp(texture2D(inputImageTexture, textureCoordinate + texelSize * vec2(-1.0,  0.0)), 0.0, 1.0);
                    vec4 rightColor = clamp(texture2D(inputImageTexture, textureCoordinate + texelSize * vec2( 1.0,  0.0)), 0.0, 1.0);
                    vec4 topColor = clamp(texture2D(inputImageTexture, textureCoordinate + texelSize * vec2( 0.0, -1.0)), 0.0, 1.0);
                    vec4 bottomColor = clamp(texture2D(inputImageTexture, textureCoordinate + texelSize * vec2( 0.0,  1.0)), 0.0, 1.0);
                    vec4 sharpenedColor = color * centerMultiplier;
                    sharpenedColor += (leftColor + rightColor + topColor + bottomColor) * edgeMultiplier;
                    color.rgb /= max(color.a, ALPHA_THRESHOLD);
                    sharpenedColor.rgb /= max(sharpenedColor.a, ALPHA_THRESHOLD);
                    sharpenedColor = clamp(sharpenedColor, 0.0, 1.0);
                    color = clamp(mix(color, sharpenedColor, abs(sharpness)), 0.0, 1.0);
                    color.rgb *= color.a;
                    gl_FragColor = color;
                }
            """
) {
    // Setter
    var sharp: Float
        get() = sharpness
        set(value) {
            // Sharpness is limited to -1..1 because its magnitude is the blend weight toward the
            // filtered colour.
            require(-1.0f <= value && value <= 1.0f) {
                "sharpness must be in range -1 to 1"
            }
            sharpness = value
            runOnDraw { uploadSharpness(this@SharpenFilter, value) }
        }

    companion object;

    // At 0 the blend weight |sharpness| is 0, so each pixel keeps its own colour apart from the
    // shader's divide by alpha and re-multiply.
    override val isNeutral: Boolean
        get() = sharpness == 0.0f

    override fun onOutputSizeChanged(width: Int, height: Int) {
        // Sizes of zero or less are ignored, which keeps 1/width and 1/height finite; a 1000 × 500
        // output gives texelSize (0.001, 0.002).
        if (width > 0 && height > 0) {
            runOnDraw { uploadTexelSize(this, width, height) }
        }
    }

    override fun onInitialized() {
        super.onInitialized()
        // A texelSize of (0, 0) makes all four neighbours equal the centre, so both kernels return
        // it unchanged (5c - 4c, or 5 × 0.2c) until an output size is uploaded.
        runOnDraw { resetTexelSize(this) }
        sharp = sharp
    }

    private fun uploadTexelSize(filter: SharpenFilter, width: Int, height: Int) {
        val location = filter.getUniformLocation("texelSize")
        GLES20.glUniform2fv(location, 1, floatArrayOf(1.0f / width, 1.0f / height), 0)
    }

    private fun uploadSharpness(filter: SharpenFilter, value: Float) {
        val location = filter.getUniformLocation("sharpness")
        GLES20.glUniform1f(location, value)
    }

    private fun resetTexelSize(filter: SharpenFilter) {
        val location = filter.getUniformLocation("texelSize")
        GLES20.glUniform2fv(location, 1, floatArrayOf(0f, 0f), 0)
    }
}
