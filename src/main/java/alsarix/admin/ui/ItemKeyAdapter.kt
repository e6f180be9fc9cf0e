package alsarix.admin.ui

/**
 * Maps a list index to the key of the item at that index.
 */
class ItemKeyAdapter(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items; the key is computed from the item itself.
     */
    override fun invoke(index: Int) = key(items[index])
}
