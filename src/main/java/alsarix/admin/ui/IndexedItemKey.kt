package alsarix.admin.ui

// Maps a list index to the key of the item at that position.
class IndexedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * Index must be within items; the key function must return non-null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
