/*
 * Maps an index to the key of the item there.
 */
package alsarix.admin.ui

class RemovalAnimalsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
