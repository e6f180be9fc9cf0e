package alsarix.admin.ui

// Default item key/content type: no value for any item.
object NullItemKey : (Any?) -> Any? {
    /**
     * Returns null for every argument, so no item gets a custom key or content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
