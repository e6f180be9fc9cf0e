package alsarix.admin.ui

/**
 * Maps a list index to the content type of the item at that index.
 */
class ItemContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items; null items are passed to contentType unchanged.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
