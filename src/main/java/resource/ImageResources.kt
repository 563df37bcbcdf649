package resource

import com.linecorp.caldanor.R

/** The images shown in place of a picture that could not be loaded. */
object ImageResources {
    val errorImage = R.drawable.banner_placeholder
}
