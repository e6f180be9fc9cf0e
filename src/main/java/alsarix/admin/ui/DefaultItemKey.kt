package alsarix.admin.ui

/**
 * Key provider that assigns no explicit key to an item.
 */
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no explicit key is assigned.
     */
    override fun invoke(it: Any?) = null
}
