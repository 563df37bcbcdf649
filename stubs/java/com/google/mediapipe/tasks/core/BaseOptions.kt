// Stand-in for MediaPipe's task options (MediaPipe is not served): the model's asset path, which
// the stand-in segmenter does not need.
package com.google.mediapipe.tasks.core

class BaseOptions private constructor(val modelAssetPath: String?) {
    class Builder {
        private var modelAssetPath: String? = null

        fun setModelAssetPath(path: String): Builder = apply { modelAssetPath = path }

        fun build(): BaseOptions = BaseOptions(modelAssetPath)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
