/*
 * Content type function returning null for every item given.
 */
package alsarix.admin.ui

object RemovalAnimalsNullContentType :
    (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
