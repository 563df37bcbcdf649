package caldanor.tag

/** Tags under which screens look their fragments up in the fragment manager. */
object FragmentTags {
    const val PACKAGING = "packaging"
}
