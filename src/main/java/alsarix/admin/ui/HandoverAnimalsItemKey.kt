/*
 * Looks up the animal at an index and returns the key function's result for it.
 */
package alsarix.admin.ui

import alsarix.admin.network.AnimalDto

class HandoverAnimalsItemKey(
    private val key: (Any) -> Any,
    private val items: List<AnimalDto>,
) : (Int) -> Any {

    override fun invoke(index: Int) = key(
        items[index],
    )

}
