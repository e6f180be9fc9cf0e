package alsarix.admin.ui

/**
 * Maps any item to null, so every item gets no explicit content type.
 */
object RemovalAnimalsItemsDefault1 :
    (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
