package alsarix.admin.ui

// Maps a list index to the content type of the item at that position.
class IndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Index must be within items; a null result is passed through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
