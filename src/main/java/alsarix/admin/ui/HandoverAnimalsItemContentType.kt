/*
 * Turns an item-based content-type function into an index-based one over the animal list.
 */
package alsarix.admin.ui

import alsarix.admin.network.AnimalDto

class HandoverAnimalsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<AnimalDto>,
) : (Int) -> Any? {

    override fun invoke(index: Int) = contentType(
        items[index],
    )

}
