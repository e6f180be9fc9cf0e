/*
 * A content-type function that returns null for every item it gets.
 */
package alsarix.admin.ui

object HandoverAnimalsNullContentType : (Any?) -> Any? {

    override fun invoke(item: Any?) = null

}
