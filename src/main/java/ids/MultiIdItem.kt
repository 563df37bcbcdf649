package ids

/** An item found under several ids. */
interface MultiIdItem {
    val ids: List<String>
}
